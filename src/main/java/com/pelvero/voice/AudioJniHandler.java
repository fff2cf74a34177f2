/*
 * Bridges static start and stop calls to AudioJavaHandler and sends the results back to native
 * code. Each static entry posts a Message whose what is an AudioStatus ordinal, and handleMessage
 * runs those requests on the singleton handler's Looper thread. Results arrive on
 * AudioJavaHandler's worker threads through NativeNotifier. For recordings, NativeNotifier first
 * encodes the PCM file into a sibling file with "gy" appended. execNativeCallback then queues the
 * matching native notify call onto the Cocos2d-x GL thread. initFromJava must run before any
 * message is handled, because handleMessage uses the activity and handler it creates.
 */
package com.pelvero.voice;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.pelvero.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AudioJniHandler extends Handler implements AudioConfig{

    private Activity _activity = null;
    private static AudioJniHandler _audioJniHandler = null;
    /**
     * Lets AudioJavaHandler.init run once, on the first start-record or start-play request.
     */
    boolean _audioJavaHasInit = false;


    /**
     * Its methods run on AudioJavaHandler's worker threads.
     */
    private class NativeNotifier implements AudioResultNotifier {
        @Override
        public void playStatusNotfiy(boolean bResult, String errorStr) {
            // Playback results are forwarded unchanged.
            AudioJniHandler.getInstance().execNativeCallback(false, bResult, errorStr);
        }

        @Override
        //录音
        public void recordStatusNotify(boolean bResult, String errorStr) {

            String encodeError = "";

            // On success errorStr holds the recorded PCM file path rather than an error.
            if(bResult){
                //压缩返回,再还回去
                try {
                    FileInputStream fis = new FileInputStream(errorStr);
                    // The length is again taken from available(), plus one extra byte.
                    byte[] buffer = new byte[fis.available() + 1];
                    //读入流
                    fis.read(buffer);
                    fis.close();
                    LogUtil.LOGD("压缩 %s",errorStr + "gy");
                    // The encoded bytes go to the path with "gy" appended, so "/x/a.pcm" yields
                    // "/x/a.pcmgy".
                    buffer = VoiceProcessor.encode(20, buffer);

                    //完成录音
                    try (FileOutputStream fos = new FileOutputStream(errorStr + "gy")) {
                        fos.write(buffer,0,buffer.length);
                    }

                } catch (FileNotFoundException e) {
                    encodeError = "FileNotFoundException " + e.getMessage();
                    e.printStackTrace();
                } catch (IOException e) {
                    encodeError = "IOException " + e.getMessage();
                    e.printStackTrace();
                }catch (Exception e){
                    encodeError = "Exception " + e.getMessage();
                    e.printStackTrace();
                }
                finally {
                    // Native code receives the path in both branches, never encodeError; only the
                    // boolean shows whether encoding succeeded.
                    if(encodeError.isEmpty()){
                        AudioJniHandler.getInstance().execNativeCallback(true, true, errorStr);
                    }else {
                        AudioJniHandler.getInstance().execNativeCallback(true, false, errorStr);
                    }

                }

            }else {
                // Here errorStr is the failure text from the recorder, such as "Cancel" or an
                // exception message.
                AudioJniHandler.getInstance().execNativeCallback(true, false, errorStr);
            }
        }
    }

    private NativeNotifier _nativeNotifier = null;
    private AudioJavaHandler _audioJavaHandler = null;

    /**
     * handleMessage turns the ordinal back into the enum with values(), so message codes depend on
     * the declaration order of AudioStatus.
     */
    protected static void invokeMainThreadMethod(AudioStatus method, Object data) {
        Message message = getInstance().obtainMessage();
        message.what = method.ordinal();
        message.obj = data;

        if(data != null){
            LogUtil.showLog("invokeMainThreadMethod " + data.toString());
        }else {
            LogUtil.showLog("invokeMainThreadMethod " + "nullptr");
        }
        getInstance().sendMessage(message);
    }

    /**
     * queueEvent runs the Runnable on the GL thread; the parameters are final so that the Runnable
     * can capture them.
     */
    void execNativeCallback(final boolean isRecord, final boolean bResult, final String errorStr)
    {
        if(errorStr != null){
            LogUtil.showLog("execNativeCallback: " + errorStr);
        }else {
            LogUtil.showLog("execNativeCallback " + "nullptr");
        }
        Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
            @Override
            public void run() {
                if(isRecord){
                    nativeRecordStatusNotify(bResult, errorStr);
                }else {
                    nativePlayStatusNotify(bResult, errorStr);
                }
            }
        });
    }

    public void onDestory(){
    }

    /**
     * Creates a fresh audio handler and clears the init flag, so the next start request runs init
     * again.
     */
    public void initFromJava(Activity activity){

        _activity = activity;

        _nativeNotifier = new NativeNotifier();
        _audioJavaHandler = new AudioJavaHandler();
        _audioJavaHasInit = false;

    }

    @Override
    public void handleMessage(Message msg) {

        AudioStatus method = AudioStatus.values()[msg.what];
        LogUtil.showLog(String.format("handleMessage %d", method.ordinal()));

        switch (method) {
            case AudioNativeStartRecord:
                final String filePath = (String)msg.obj;
                // 6.0及以上需要动态申请权限
                if(android.os.Build.VERSION.SDK_INT>=23){

                    // Every missing permission in this list is requested together, with request
                    // code 3.
                    String[] permissions = new String[]{
                            Manifest.permission.INTERNET,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            // 这个权限用于获取读取手机当前的状态
                            Manifest.permission.READ_PHONE_STATE
                    };

                    List<String> mPermissionList = new ArrayList<>();
                    for (String checkPermission: permissions){
                        if(_activity.checkSelfPermission(checkPermission) != PackageManager.PERMISSION_GRANTED){
                            mPermissionList.add(checkPermission);
                        }
                    }

                    // Only a missing microphone permission stops recording: the request is dropped
                    // after asking for every missing permission. No callback reaches native code,
                    // and the caller has to start recording again once permission is granted.
                    if(mPermissionList.contains(Manifest.permission.RECORD_AUDIO)){// 未授予录音权限
                        LogUtil.showLog("申请录音权限" + mPermissionList);
                        Toast.makeText(_activity, "游戏需要录音权限进行语音,请到设置->应用管理中授予录音权限",
                                Toast.LENGTH_LONG).show();
                        // 请求权限方法
                        String[] str = new String[mPermissionList.size()];
                        _activity.requestPermissions(mPermissionList.toArray(str),
                                3);
                        return;
                    }
                }

                // Lazy init is done here as well as for playback, because either kind of request
                // may come first.
                if(!_audioJavaHasInit){
                    _audioJavaHasInit = true;
                    _audioJavaHandler.init(_nativeNotifier);
                }
                _audioJavaHandler.startRecord(filePath);
                break;

            case AudioNativeStopRecord:
                // Stop and cancel differ only in the flag passed, which decides whether the
                // recording is reported as success or "Cancel".
                _audioJavaHandler.stopRecord(false);
                break;

            case AudioNativeCancelRecord:
                _audioJavaHandler.stopRecord(true);
                break;

            case AudioNativeStartPlay:
                if(!_audioJavaHasInit){
                    _audioJavaHasInit = true;
                    _audioJavaHandler.init(_nativeNotifier);
                }

                final String playFilePath = (String)msg.obj;
                _audioJavaHandler.startPlay(playFilePath);
                break;

            case AudioNativeStopPlay:
                _audioJavaHandler.stopPlay();
                break;

            default:
                // Only reached by an AudioStatus value without a case above; values() throws
                // before this for an out-of-range code.
                Log.e("JoyAudio", "unsupported method: " + method.name());
        }
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper. The first call
     * therefore decides which thread runs handleMessage, and must come from a thread that has a
     * Looper.
     */
    public static AudioJniHandler getInstance() {
        if (_audioJniHandler == null) {
            _audioJniHandler = new AudioJniHandler();
        }
        return _audioJniHandler;
    }

    public static void stopRecord(){
        invokeMainThreadMethod(AudioStatus.AudioNativeStopRecord, null);
    }

    /**
     * Always returns true because the work is only queued; the outcome arrives later through the
     * native callbacks.
     */
    public static boolean cancelRecord(){
        invokeMainThreadMethod(AudioStatus.AudioNativeCancelRecord, null);
        return true;
    }
    public static boolean startRecord(String filePath){
        invokeMainThreadMethod(AudioStatus.AudioNativeStartRecord, filePath);
        return true;
    }

    public static void stopPlay(){
        invokeMainThreadMethod(AudioStatus.AudioNativeStopPlay, null);
    }
    public static boolean startPlay(String filePath){
        invokeMainThreadMethod(AudioStatus.AudioNativeStartPlay, filePath);
        return true;
    }


    /**
     * Invoked only from execNativeCallback, on the GL thread.
     */
    public static native void nativeRecordStatusNotify(boolean bResult, String errorStr);
    public static native void nativePlayStatusNotify(boolean bResult, String errorStr);
}
