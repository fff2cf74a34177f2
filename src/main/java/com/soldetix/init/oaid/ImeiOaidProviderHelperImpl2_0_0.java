/*
 * Obtains the device OAID from an identifier SDK reached purely through reflection, so the host
 * app works without that SDK on the classpath. init checks that the SDK classes exist and records
 * the answer in isValid. getImeiOaid passes the asset certificate to getDeviceIds, and on status
 * 1008616 fetches the certificate over HTTP on a worker thread and repeats getDeviceIds once
 * through a Handler. getDeviceIds installs a dynamic proxy as the SDK listener whose invoke
 * extracts the OAID and calls back. The instance fields isValid, isCertInit and mDatas are shared
 * by the first attempt, the retry and later requests.
 */
package com.soldetix.init.oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.soldetix.init.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * oaid  接口2.0.0版本处理类
 */
public class ImeiOaidProviderHelperImpl2_0_0 implements IImeiOaidProvider{

    /**
     * Single map reused for every successful result; init clears it and each listener delivery
     * rewrites the OAID entry.
     */
    HashMap<String,String> mDatas=new HashMap<String, String>();
    /**
     * True only after a successful init probe; any reflective failure later sets it false, and
     * getImeiOaid then rejects requests until init is called again.
     */
    boolean isValid=false;
    /**
     * Latches to true after InitCert first succeeds, so later getDeviceIds calls go straight to
     * InitSdk.
     */
    private boolean isCertInit = false;
    /**
     * Prefix for the certificate download URL; the package name plus ".cert.pem" is appended,
     * mirroring the asset file name.
     */
    private final String PEM_BASE_URL = "https://cert.oaidhost.example/sdk/oaid_cert/";


    /**
     * Probing at construction lets callers check isValid before requesting an OAID.
     */
    public ImeiOaidProviderHelperImpl2_0_0(Context context){
        init(context);
    }

    /**
     * Each of the five SDK classes is resolved with Class.forName; the first one missing, or any
     * linkage error, since Throwable is caught, leaves the provider marked unusable.
     */
    @Override
    public boolean init(Context context) {
        try {
            mDatas.clear();
            Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
            Class.forName("com.bun.miitmdid.pojo.IdSupplierImpl");
            Class.forName("com.bun.miitmdid.core.InfoCode");
            isValid=true;
            LogUtil.i(getClass().getName()+"当前版本可用");
        } catch (Throwable e) {
            LogUtil.i(getClass().getName()+"当前版本不可用:"+e.toString());
            isValid=false;
        }
        return isValid;
    }

    /**
     * The retry path creates a Handler with no Looper argument, so this must run on a thread that
     * has a Looper. Only the status codes tested below produce a callback here; any other code,
     * including the 0 from a failed reflective call, leaves reporting to the listener proxy or to
     * getDeviceIds.
     */
    @Override
    public void getImeiOaid(Context context,IImeiOaidCallback callback) {
        if(!isValid){
            callback.onfaild(getClass().getName()+" :接口不可用，获取失败");
            return;
        }
        // The asset certificate is read on the calling thread; when the asset cannot be opened an
        // empty string is passed on.
        int codeResult = getDeviceIds(context,callback,loadPemFromAssetFile(context, context.getPackageName()+".cert.pem"));
        LogUtil.i(getClass().getName()+" :返回的状态码为："+codeResult);
        // Code 1008616 leads to one download-and-retry from PEM_BASE_URL; an error code from the
        // retry is reported.
        if(codeResult==1008616){
            // cert missing or rejected: fetch it from the server and retry
            String url = PEM_BASE_URL+context.getPackageName()+".cert.pem";
            // The download result is posted back through this Handler, so the retry runs on the
            // requesting thread's Looper, not on the download thread.
            loadPemFromServerFile(url, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    String pem=(String) msg.obj;
                    LogUtil.i("cert not init or check not pass, load pem from server file:"+url+", response:"+pem);
                    // InitCert only sees this downloaded text when isCertInit is still false; a
                    // failed download gives an empty or truncated string that is used as it is.
                    int retryCode=getDeviceIds(context,callback,pem);
                    if(retryCode==1008616||retryCode==1008615||retryCode==1008613||retryCode==1008612||retryCode==1008611){
                        callback.onfaild(ImeiOaidProviderHelperImpl2_0_0.class.getName()+"获取oaid失败;返回code报错"+retryCode);
                    }
                }
            });
        }else if(codeResult==1008615||codeResult==1008613||codeResult==1008612||codeResult==1008611){
            callback.onfaild(getClass().getName()+"获取oaid失败;返回code报错"+codeResult);
        }
    }

    /**
     * Returns the status code from InitSdk, or 0 if any reflective step throws; that path clears
     * isValid and reports failure itself, and since 0 is not a code getImeiOaid tests, no second
     * failure is reported.
     */
    private int getDeviceIds(Context context,IImeiOaidCallback callback,String pem) {
        int codeResult=0;
        Log.i("AAA","getDeviceIds");
        try {
            Class MdidSdkHelperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class IIdentifierListenerClass = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            if (!isCertInit) {
                Method InitCert = MdidSdkHelperClass.getMethod("InitCert",Context.class,String.class);
                // Shadows the field on purpose: the field is set only on success, so after a false
                // result InitCert runs again on the next request.
                boolean isCertInit = (boolean) InitCert.invoke(null, context, pem);
                if (isCertInit) {
                    this.isCertInit = true;
                }
                else {
                    LogUtil.i("getDeviceIds: cert init failed");
                }
            }
            Method InitSdk = MdidSdkHelperClass.getMethod("InitSdk",Context.class,boolean.class,IIdentifierListenerClass);
            IIdentifierListenerHandler iIdentifierListenerHandler=new IIdentifierListenerHandler(callback);
            // A new proxy per call ties each SDK delivery to the callback of the request that
            // registered it.
            Object iIdentifierListener = Proxy.newProxyInstance(ImeiOaidProviderHelperImpl2_0_0.class.getClassLoader(), new Class[]{IIdentifierListenerClass}, iIdentifierListenerHandler);
            codeResult= (int) InitSdk.invoke(null,context,true,iIdentifierListener);
        } catch (Throwable e) {
            isValid=false;
            callback.onfaild(getClass().getName()+"获取oaid失败;反射调用getDeviceIds报错");
        }
        return codeResult;
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    /**
     * Lets the proxy stand in for the SDK listener interface: every proxied call ends in invoke,
     * which expects the IdSupplier as its first argument.
     */
    class IIdentifierListenerHandler implements InvocationHandler {
        private final IImeiOaidCallback mCallback;

        public IIdentifierListenerHandler(IImeiOaidCallback callback) {
            mCallback=callback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String oaid;
            try {
                Class IdSupplierClass = Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
                Method OAID = IdSupplierClass.getMethod("getOAID");
                // With no supplier the request fails and mDatas keeps its previous contents.
                if (args[0] == null) {
                    if (mCallback != null) {
                        mCallback.onfaild(getClass().getName()+" :获取oaid失败，idSupplier为空");
                    }
                    return null;
                }
                oaid = (String) OAID.invoke(args[0]);
                LogUtil.i(getClass().getName()+"反射调用的获取结果是..." + args[0] + " oaid: " + oaid);
                // Resetting to DEFAULT_VALUE before the check stops an OAID from an earlier
                // delivery surviving when this one is empty.
                mDatas.put(OAID_KEY,DEFAULT_VALUE);
                if(!TextUtils.isEmpty(oaid)) {
                    mDatas.put(OAID_KEY,oaid);
                    mCallback.onSucceed(getClass().getName()+" :获取oaid成功",mDatas);
                }else{
                    mCallback.onfaild(getClass().getName()+" :获取oaid失败，oaid为空");
                }
            } catch (Throwable e) {
                // Disables the provider, so further getImeiOaid calls fail immediately until init
                // is run again.
                isValid=false;
                mCallback.onfaild(getClass().getName()+" 获取oaid失败动态代理函数报错");
            }
            return null;
        }
    }

    public static String loadPemFromAssetFile(Context ctx, String assetsFilePath) {
        // Text is decoded with the platform default charset and each line is ended with '\n'; an
        // IOException, such as a missing asset, is logged and yields an empty string.
        try (InputStream is = ctx.getAssets().open(assetsFilePath);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            LogUtil.e("loadPemFromAssetFile failed");
            return "";
        }
    }

    /**
     * Fetches on a new thread and, once reading ends or throws an Exception, sends a single
     * Message whose obj is the text read so far, so the waiting Handler is called even after a
     * network error.
     */
    private static void loadPemFromServerFile(final String url, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuffer sb = new StringBuffer();
                String line;
                BufferedReader reader = null;

                try {
                    URL urls = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) urls.openConnection();
                    InputStream in = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append('\n');
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Message msg = new Message();
                msg.obj = sb.toString();
                handler.sendMessage(msg);
            }
        }).start();
    }

}
