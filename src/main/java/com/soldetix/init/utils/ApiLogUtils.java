/*
 * Reports events and API call records to a remote log endpoint as JSON sent by HTTP POST. A lazily
 * created singleton owns a four-thread pool: postApiLog assembles the payload on the caller's
 * thread from the shared GdInit state and queues the network send on the pool, and
 * reportLogToServer wraps a message with device details before handing it to postApiLog. After a
 * send, results reach the CallbackListener on a pool thread, so callers that update UI must switch
 * threads themselves.
 */
package com.soldetix.init.utils;

import android.os.Build;

import com.soldetix.init.GdInit;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ApiLogUtils {

    /**
     * Created once in the private constructor; at most four reports are sent at the same time and
     * later ones wait in the pool's queue.
     */
    private ExecutorService fixedThreadPool;
    /**
     * Holds the single instance shared by every caller, including reportLogToServer.
     */
    private static volatile ApiLogUtils apiLogUtils;

    /**
     * Double-checked lazy init on a volatile field.
     */
    public static ApiLogUtils getInstance() {

        if (apiLogUtils == null) {
            synchronized (ApiLogUtils.class) {
                if (apiLogUtils == null) {
                    apiLogUtils = new ApiLogUtils();
                }
            }
        }
        return apiLogUtils;
    }

    private ApiLogUtils() {
        fixedThreadPool = Executors.newFixedThreadPool(4);
    }

    /**
     * 事件、日志上报
     * @param eventSource
     * @param eventDesc
     * @param eventValue
     * @param startTime
     * @param endTime
     * @param httpCode
     * @param callbackListener
     */
    public void postApiLog(String eventSource, String eventDesc, String eventValue, String startTime, String endTime, String httpCode, CallbackListener callbackListener) {
        // Read outside the try, so if userInfoBean is null the exception goes straight to the
        // caller and callbackListener is not told.
        int uid = GdInit.userInfoBean.getUid();
        // Mapping: eventSource becomes path, eventDesc becomes param, eventValue becomes resp and
        // httpCode becomes status; aid, openId, unionId and sdkVer are fixed values.
        JSONObject object = new JSONObject();
        try {
            object.put("tgid",GdInit.topGameId);
            object.put("gid",GdInit.gameId);
            object.put("aid",0);
            object.put("uid",uid);
            object.put("openId","");
            object.put("unionId","");
            object.put("sdkVer", "2.0.1");
            object.put("did",GdInit.infoBean.getAndroidId());
            object.put("path",eventSource);
            object.put("param",eventDesc);
            object.put("resp",eventValue);
            object.put("status",httpCode);
            object.put("startAt",startTime);
            object.put("endAt",endTime);
            object.put("reportTime",getNowTime());

            // The Runnable captures object, so the method returns at once and the send happens
            // later on a pool thread.
            if(fixedThreadPool!=null){
                fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String urlapi="https://report.sdk.example/tianji/report/type/api_report_log";
                            // getBytes() uses the platform default charset, which is UTF-8 on
                            // Android.
                            byte[] data = object.toString().getBytes();
                            URL url = new URL(urlapi);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setConnectTimeout(5000);
                            conn.setReadTimeout(10000);
                            conn.setUseCaches(false);
                            conn.setDoOutput(true);
                            conn.setDoInput(true);
                            conn.setRequestMethod("POST");
                            conn.setRequestProperty("Content-Type", "application/json");
                            conn.setRequestProperty("User-Agent",GdInit.infoBean.getAgent());
                            conn.addRequestProperty("Connection", "Keep-Alive");
                            conn.connect();

                            OutputStream os = conn.getOutputStream();
                            os.write(data);
                            os.flush();
                            os.close();
                            // Only HTTP 200 counts as success; any other code, even 201 or 204,
                            // goes to onFaild with the server's reason phrase.
                            int responseCode = conn.getResponseCode();
                            if (responseCode == 200) {
                                ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                                byte[] buffer = new byte[1024];
                                int len;
                                InputStream is = conn.getInputStream();
                                // Copies the body 1024 bytes at a time until read returns -1 at
                                // end of stream, then decodes the whole buffer as UTF-8 for
                                // onSuccess.
                                while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                                    byteOutputStream.write(buffer, 0, len);
                                }
                                is.close();
                                String result = byteOutputStream.toString("utf-8");
                                if (callbackListener!=null){
                                    callbackListener.onSuccess(result);
                                }
                            } else {
                                if (callbackListener!=null){
                                    callbackListener.onFaild(conn.getResponseMessage());
                                }
                            }
                            conn.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callbackListener!=null){
                                callbackListener.onFaild(e.getMessage());
                            }
                        }
                    }
                });
            }

        }catch (Exception e){
            e.printStackTrace();
            if (callbackListener!=null){
                callbackListener.onFaild(e.getMessage());
            }
        }
    }

    /**
     * Wraps eventValue in a JSON object with the Android ID, OS release, device model and
     * manufacturer (stored under carrier), then sends that string as the param field with an empty
     * resp, status "200" and start and end both set to the current time.
     */
    public static void reportLogToServer(String eventSource, String eventValue, CallbackListener callbackListener) {
        try {
            JSONObject object=new JSONObject();
            object.put("androidId",GdInit.infoBean.getAndroidId());
            object.put("androidVersion", Build.VERSION.RELEASE);
            object.put("model",Build.MODEL);
            object.put("carrier",Build.MANUFACTURER);
            object.put("msg",eventValue);
            eventValue=object.toString();
            getInstance().postApiLog(eventSource, eventValue,"",getInstance().getNowTime(),getInstance().getNowTime(),"200", callbackListener);
        }catch (Exception e){
            e.printStackTrace();
            if (callbackListener!=null){
                callbackListener.onFaild(e.getMessage());
            }
        }

    }

    /**
     * Formats the current local time as ISO 8601 with the zone offset written as +hh:mm; if
     * formatting throws, it returns an empty string.
     */
    public String getNowTime() {
        String nowTime = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            Date nowDate = new Date();
            nowTime = format.format(nowDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowTime;
    }
}
