/*
 * Sends form-encoded POST requests on background threads and turns each outcome into an Android
 * Message with a result code from HttpStatusCode. The listener overload queues work on a
 * single-thread executor, so those requests run one at a time in submission order, and converts
 * the Message into an HttpBean delivered on the main thread. The Handler overload runs on a fixed
 * pool of four threads and sends the raw Message to the caller's Handler. Both paths build the URL
 * and body from GdInit.infoBean and share its cookie string, which each successful response can
 * replace and later requests send back. For the "huawei" and "yyb" channels every request is also
 * reported through ApiLogUtils.postApiLog with its start and end times.
 */
package com.soldetix.init.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soldetix.init.GdInit;
import com.soldetix.init.bean.HttpBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * http帮助类,单例
 * 支持post方式
 * 提供单线程方法和固定大小线程池方法两种请求方式
 */

public class HttpHelper {
    /**
     * volatile is required by the double-checked locking in getInstance, so a thread that sees a
     * non-null reference also sees the executors set in the constructor.
     */
    private static volatile HttpHelper sInstance;
    /**
     * Runs listener-based requests strictly one after another, in the order post was called.
     */
    private final ExecutorService singleThreadExecutor;
    /**
     * Runs up to four Handler-based requests at the same time; further ones wait in the pool's
     * queue.
     */
    private final ExecutorService fixedThreadPool;

    /**
     * The outer null check avoids taking the lock once the instance exists; the inner check stops
     * two threads that both saw null from each creating an instance.
     */
    public static HttpHelper getInstance() {
        if (sInstance == null) {
            synchronized (HttpHelper.class) {
                if (sInstance == null) {
                    sInstance = new HttpHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Private, so instances come only from getInstance; the two executors are created once and
     * live as long as the singleton.
     */
    private HttpHelper() {
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        fixedThreadPool = Executors.newFixedThreadPool(4);
    }

    /**
     * 用post方式请求WEB
     *
     * @param postUrl
     * @param postData
     * @param listener 回调接口
     */
    public void post(String postUrl, String postData, HttpCallbackListener listener) {
        // The static field is overwritten on every call, so it holds only the listener of the most
        // recent request.
        HttpDelegate.listener = listener;
        postHelper(postUrl, postData, listener);
    }

    /**
     * postType is a path appended to the SDK base URL, not a full URL. The start time is taken on
     * the calling thread before queueing, so time spent waiting behind earlier requests counts
     * toward the logged duration.
     */
    private void postHelper(final String postType, final String postData, final HttpCallbackListener listener) {

        final ApiLogUtils apiLogUtils = ApiLogUtils.getInstance();
        final String requestStartTime=apiLogUtils.getNowTime();
        singleThreadExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Filled in by whichever branch runs and sent from the finally block, so
                        // the callback is still delivered when an IOException is caught.
                        Message message = new Message();
                        // Stays "200" if an IOException is thrown before a response code is read,
                        // so the API log then pairs "200" with the exception message as event.
                        String statusCode = "200";
                        String event = "";
                        // Plain concatenation with no separator added: a base ending in "/" plus
                        // postType "login" gives base + "login".
                        String srcUrl = GdInit.infoBean.getSdkUrl() + postType;
                        // The common fields from infoBean come first and the caller's data is
                        // appended directly, so any "&" between the two parts has to be inside one
                        // of the strings.
                        String postParam = GdInit.infoBean.getPostData() + postData;
                        try {
                            URL url = new URL(srcUrl);
                            // getBytes() uses the platform default charset, which on Android is
                            // UTF-8.
                            byte[] mydata = postParam.getBytes();
                            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

                            // 5 seconds to connect and 10 seconds per read; a timeout throws an
                            // IOException and ends in the OTHER branch.
                            httpURLConnection.setConnectTimeout(5000);
                            httpURLConnection.setReadTimeout(10000);
                            httpURLConnection.setUseCaches(false);
                            httpURLConnection.setDoOutput(true);
                            httpURLConnection.setDoInput(true);
                            httpURLConnection.setRequestMethod("POST");
                            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            httpURLConnection.setRequestProperty("User-Agent", GdInit.infoBean.getAgent());
                            httpURLConnection.addRequestProperty("Connection", "Keep-Alive");
                            // Only the part before the first ";" is sent, so a stored
                            // "SESSION=abc; Path=/; HttpOnly" goes out as "SESSION=abc".
                            if (GdInit.infoBean != null && !GdInit.infoBean.getCookieStr().equals("")) {
                                httpURLConnection.setRequestProperty("Cookie", (GdInit.infoBean.getCookieStr().split(";"))[0]);
                            }
                            // The body must be written before getResponseCode, which sends the
                            // request and reads the status line.
                            httpURLConnection.connect();
                            OutputStream outputStream = httpURLConnection.getOutputStream();
                            // 写httpURLConnection数据流
                            outputStream.write(mydata);
                            outputStream.flush();
                            outputStream.close();
                            // 获得返回的状态码
                            statusCode = String.valueOf(httpURLConnection.getResponseCode());
                            // Only exactly 200 counts as success; any other code, including other
                            // 2xx codes such as 204, goes to the FAILURE branch.
                            if (httpURLConnection.getResponseCode() == 200) {
                                // 得到返回的Stream
                                event = "";
                                // The whole body is buffered in memory, copied in chunks of up to
                                // 1024 bytes until read returns -1 at end of stream.
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                byte[] buffer = new byte[1024];
                                int len = 0;
                                InputStream is = httpURLConnection.getInputStream();
                                while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                                    bos.write(buffer, 0, len);
                                }
                                is.close();
                                // 获得cookie
                                String cookie = httpURLConnection.getHeaderField("Set-Cookie");
                                if (cookie != null) {
                                    GdInit.infoBean.setCookieStr(cookie);
                                }
                                // The body is decoded as UTF-8 whatever charset the response
                                // declares.
                                event = bos.toString("utf-8");
                                message.what = HttpStatusCode.SUCCESS;
                                message.obj = event;
                                LogUtil.i("【cpsdk request url:" + srcUrl + "\n request:" + postParam + "\n response:" + event + "】");
                            } else {
                                //获取错误信息
                                event = statusCode;
                                // FAILURE carries only the status code as text, for example "404";
                                // the server's reason phrase goes only to the log.
                                message.what = HttpStatusCode.FAILURE;
                                message.obj = statusCode;
                                LogUtil.e("【cpsdk request url:" + srcUrl + "\n request:" + postParam + "\n response error code:" + statusCode + ",error msg:" + httpURLConnection.getResponseMessage() + "】");
                            }
                            httpURLConnection.disconnect();
                        } catch (MalformedURLException e) {
                            // getMessage() can be null; HttpHandler then turns it into the text
                            // "null".
                            event = e.getMessage();
                            message.what = HttpStatusCode.OTHER;
                            message.obj = e.getMessage();
                            LogUtil.e("【cpsdk request url:" + srcUrl + ", exception:" + e.getMessage() + "】");
                            e.printStackTrace();
                        } catch (IOException e) {
                            event = e.getMessage();
                            message.what = HttpStatusCode.OTHER;
                            message.obj = e.getMessage();
                            LogUtil.e("【cpsdk request url:" + srcUrl + ", exception:" + e.getMessage() + "】");
                            e.printStackTrace();
                        } finally {

                            // A new handler bound to the main Looper is made for each request;
                            // sendMessage only queues the Message, so the listener runs later on
                            // the main thread, not on this worker.
                            new HttpHandler(listener).sendMessage(message);

                            // The end time is read after the Message is queued, so it does not
                            // include the time the listener spends on the main thread.
                            if("huawei".equals(GdInit.channelName) ||"yyb".equals(GdInit.channelName)) {
                                apiLogUtils.postApiLog(srcUrl,postParam,event,requestStartTime,apiLogUtils.getNowTime(),statusCode,null);
                            }
                        }
                    }
                }
        );
    }

    /**
     * 用post方式请求WEB,使用固定大小的线程池
     *
     * @param handler
     * @param postUrl
     * @param postData
     */
    public void post(Handler handler, String postUrl, final String postData) {
        // Unlike the listener overload, this leaves HttpDelegate.listener unchanged and hands the
        // caller the raw Message.
        postHelper(postUrl, postData, handler);
    }

    /**
     * Request building, error mapping and logging are the same as the single-thread version. On
     * the four-thread pool, requests can finish in any order, and the last response to store a
     * Set-Cookie value decides the cookie that later requests send.
     */
    private void postHelper(final String postType, final String postData, final Handler handler) {


        final ApiLogUtils apiLogUtils = ApiLogUtils.getInstance();
        final String requestStartTime=apiLogUtils.getNowTime();

        fixedThreadPool.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // The Handler must read obj by code: for SUCCESS it is the response body,
                        // for FAILURE the status code as text, and for OTHER the exception
                        // message, which can be null.
                        Message message = new Message();
                        String srcUrl = GdInit.infoBean.getSdkUrl() + postType;
                        String postParam = GdInit.infoBean.getPostData() + postData;
                        String event = "";
                        String statusCode = "200";
                        try {
                            URL url = new URL(srcUrl);
                            byte[] mydata = postParam.getBytes();
                            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                            httpURLConnection.setConnectTimeout(5000);
                            httpURLConnection.setReadTimeout(10000);
                            httpURLConnection.setUseCaches(false);
                            httpURLConnection.setDoOutput(true);
                            httpURLConnection.setDoInput(true);
                            httpURLConnection.setRequestMethod("POST");//设置以Post方式提交数据
                            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            httpURLConnection.setRequestProperty("User-Agent", GdInit.infoBean.getAgent());
                            httpURLConnection.addRequestProperty("Connection", "Keep-Alive");
                            if (GdInit.infoBean != null && !GdInit.infoBean.getCookieStr().equals("")) {
                                httpURLConnection.setRequestProperty("Cookie",
                                        (GdInit.infoBean.getCookieStr().split(";"))[0]);
                            }
                            httpURLConnection.connect();
                            OutputStream outputStream = httpURLConnection.getOutputStream();
                            // 写httpURLConnection数据流
                            outputStream.write(mydata);
                            outputStream.flush();
                            outputStream.close();
                            // 获得返回的状态码
                            statusCode = String.valueOf(httpURLConnection.getResponseCode());
                            if (httpURLConnection.getResponseCode() == 200) {
                                event = "";
                                // 得到返回的Stream
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                byte[] buffer = new byte[1024];
                                int len = 0;
                                InputStream is = httpURLConnection.getInputStream();
                                while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                                    bos.write(buffer, 0, len);
                                }
                                is.close();
                                // 获得cookie
                                String cookie = httpURLConnection.getHeaderField("Set-Cookie");
                                if (cookie != null) {
                                    GdInit.infoBean.setCookieStr(cookie);
                                }
                                event = bos.toString("utf-8");
                                message.what = HttpStatusCode.SUCCESS;
                                message.obj = event;
                                LogUtil.i("【cpsdk request url:" + srcUrl + "\n request:" + postParam + "\n response:" + event + "】");
                            } else {
                                //获取错误信息
                                event = statusCode;
                                message.what = HttpStatusCode.FAILURE;
                                message.obj = statusCode;
                                LogUtil.e("【cpsdk request url:" + srcUrl + "\n request:" + postParam + "\n response error code:" + statusCode + ",error msg:" + httpURLConnection.getResponseMessage() + "】");
                            }
                            httpURLConnection.disconnect();
                        } catch (MalformedURLException e) {
                            event = e.getMessage();
                            message.what = HttpStatusCode.OTHER;
                            message.obj = e.getMessage();
                            LogUtil.e("【cpsdk request url:" + srcUrl + ", exception:" + e.getMessage() + "】");
                            e.printStackTrace();
                        } catch (IOException e) {
                            event = e.getMessage();
                            message.what = HttpStatusCode.OTHER;
                            message.obj = e.getMessage();
                            LogUtil.e("【cpsdk request url:" + srcUrl + ", exception:" + e.getMessage() + "】");
                            e.printStackTrace();
                        } finally {
                            // The Message is handled on the thread of whatever Looper the caller's
                            // Handler is bound to.
                            handler.sendMessage(message);
                            if("huawei".equals(GdInit.channelName) ||"yyb".equals(GdInit.channelName)) {
                                apiLogUtils.postApiLog(srcUrl, postParam, event, requestStartTime, apiLogUtils.getNowTime(), statusCode, null);
                            }
                        }
                    }
                }
        );

    }

    /**
     * Static, so it keeps no reference to HttpHelper, only the listener. The annotation silences
     * lint's warning about Handler subclasses leaking memory.
     */
    @SuppressLint("HandlerLeak")
    private static class HttpHandler extends Handler {
        private final HttpCallbackListener listener;

        /**
         * Binding to the main Looper makes the listener run on the UI thread, whichever worker
         * sent the Message.
         */
        HttpHandler(HttpCallbackListener listener) {
            // 绑定主线程的Looper
            super(Looper.getMainLooper());
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HttpBean result = new HttpBean();
            // String.valueOf turns a null obj into "null", so an exception with no message
            // produces the text "请求失败!null".
            String event = String.valueOf(msg.obj);
            switch (msg.what) {
                case HttpStatusCode.SUCCESS:
                    result.setCode(HttpStatusCode.SUCCESS);
                    result.setMsg("请求成功");
                    // Only the success case fills returnData; on failure the caller gets only a
                    // code and a message.
                    result.setReturnData(event);  //对结果进行组装
                    break;
                case HttpStatusCode.FAILURE:
                    result.setCode(HttpStatusCode.FAILURE);
                    result.setMsg("网络状态出错!" + event);
                    break;
                case HttpStatusCode.OTHER:
                    result.setCode(HttpStatusCode.OTHER);
                    result.setMsg("请求失败!" + event);
                    break;
                // An unknown code leaves the HttpBean at its defaults, but the bean is still
                // passed to the listener below.
                default:
                    break;
            }
            // With a null listener the result is built and then dropped.
            if (listener != null) {
                listener.callback(result);
            }
        }
    }


}
