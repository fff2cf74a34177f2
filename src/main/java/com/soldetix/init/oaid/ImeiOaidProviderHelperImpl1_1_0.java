/*
 * Fetches the device OAID through an identifier SDK that is reached only by reflection, so this
 * class loads and runs even when that SDK is missing. init probes for the SDK classes and sets
 * isValid. getImeiOaid reads a certificate from assets, passes it to getDeviceIds, and on status
 * 1008616 downloads the certificate on a background thread, then retries once from a Handler.
 * getDeviceIds registers a dynamic proxy as the SDK listener, and the proxy's invoke reads the
 * OAID from the supplier it is given and reports it to the caller's callback. isValid, isCertInit
 * and mDatas are instance state shared by every call and by the retry.
 */
package com.soldetix.init.oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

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
 * oaid  接口1.1.0版本处理类
 */
public class ImeiOaidProviderHelperImpl1_1_0 implements IImeiOaidProvider{

    /**
     * Result map passed to onSucceed; the same instance is overwritten on every delivery and
     * emptied by init.
     */
    HashMap<String,String> mDatas=new HashMap<String, String>();
    /**
     * Set by init from the class probe and cleared by any reflection failure in getDeviceIds or
     * the listener proxy; while false, getImeiOaid fails at once until init runs again.
     */
    boolean isValid=false;
    /**
     * Becomes true the first time InitCert returns true, after which getDeviceIds skips InitCert
     * for this instance.
     */
    private boolean isCertInit = false;
    /**
     * Base for the certificate download; getImeiOaid appends the package name and ".cert.pem", the
     * same name it looks up in assets.
     */
    private final String PEM_BASE_URL = "https://cert.oaidhost.example/sdk/oaid_cert/";


    /**
     * Running the probe here means isValid is ready before the first getImeiOaid call.
     */
    public ImeiOaidProviderHelperImpl1_1_0(Context context){
        init(context);
    }

    /**
     * Any of the five Class.forName lookups failing marks the provider unusable; catching
     * Throwable also covers linkage errors, not only ClassNotFoundException.
     */
    @Override
    public  boolean init(Context context) {
        try {
            mDatas.clear();
            Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
            Class.forName("com.bun.miitmdid.pojo.IdSupplierImpl");
            Class.forName("com.bun.miitmdid.core.InfoCode");
            isValid = true;
            LogUtil.i("call ImeiOaidProviderHelperImpl1_1_0.getImeiOaid method, 当前版本可用");
        } catch (Throwable e) {
            LogUtil.i("call ImeiOaidProviderHelperImpl1_1_0.getImeiOaid method, 当前版本不可用:" + e.toString());
            isValid = false;
        }
        return isValid;
    }

    /**
     * Must be called on a thread with a Looper, because the retry path builds a no-argument
     * Handler bound to the calling thread. Status codes other than those tested below, including
     * the 0 that getDeviceIds returns after a reflection failure, trigger no callback here; the
     * outcome then comes from the listener proxy or from getDeviceIds itself.
     */
    @Override
    public void getImeiOaid(Context context,IImeiOaidCallback callback) {
        if(!isValid){
            callback.onfaild(getClass().getName()+" :接口不可用，获取失败");
            return;
        }
        // The asset is read synchronously on the calling thread; a missing asset yields an empty
        // string, which still goes to InitCert.
        int codeResult = getDeviceIds(context,callback,loadPemFromAssetFile(context, context.getPackageName() + ".cert.pem"));
        LogUtil.i("call ImeiOaidProviderHelperImpl1_1_0.getImeiOaid method, 返回的状态码为："+codeResult);
        // Code 1008616 triggers one retry with a cert downloaded from PEM_BASE_URL; an error code
        // from the retry is reported, and the server is never asked a second time.
        if(codeResult==1008616){
            // cert missing or rejected: fetch it from the server and retry
            String url = PEM_BASE_URL + context.getPackageName() + ".cert.pem";
            // The Handler carries the downloaded text back to the thread that called getImeiOaid,
            // so the retry and its callbacks run there and not on the download thread.
            ImeiOaidProviderHelperImpl1_1_0.loadPemFromServerFile(url, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    String pem = (String) msg.obj;
                    LogUtil.i("cert not init or check not pass, load pem from server file:" + url + ", response:" + pem);
                    // If the download threw, the message holds an empty or partial string and
                    // InitCert receives it unchanged; if an earlier call already set isCertInit,
                    // InitCert is skipped.
                    int retryCode = getDeviceIds(context, callback, pem);
                    if (retryCode == 1008616 || retryCode == 1008615 || retryCode == 1008613 || retryCode == 1008612 || retryCode == 1008611) {
                        callback.onfaild(ImeiOaidProviderHelperImpl1_1_0.class.getName() + "获取oaid失败;返回code报错" + retryCode);
                    }
                }
            });
        }else if(codeResult==1008615||codeResult==1008613||codeResult==1008612||codeResult==1008611){
            callback.onfaild(getClass().getName()+"获取oaid失败;返回code报错"+codeResult);
        }
    }

    /**
     * Returns the InitSdk status code, or 0 when any reflective step throws. In that case it has
     * already cleared isValid and reported failure, and because 0 matches none of the codes
     * getImeiOaid tests, the failure is reported only once.
     */
    private int getDeviceIds(Context context, IImeiOaidCallback callback, String pem) {
        int codeResult=0;
        try {
            Class MdidSdkHelperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class IIdentifierListenerClass = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            if (!isCertInit) {
                Method InitCert = MdidSdkHelperClass.getMethod("InitCert", Context.class, String.class);
                // This local hides the field; only a true result is copied into this.isCertInit,
                // so a failed InitCert is tried again on the next call.
                boolean isCertInit = (boolean) InitCert.invoke(null, context, pem);
                if (isCertInit) {
                    this.isCertInit = true;
                } else {
                    LogUtil.i("getDeviceIds: cert init failed");
                }
            }
            Method InitSdk = MdidSdkHelperClass.getMethod("InitSdk", Context.class, boolean.class, IIdentifierListenerClass);
            IIdentifierListenerHandler iIdentifierListenerHandler = new IIdentifierListenerHandler(callback);
            // Each call builds a new handler and proxy bound to that call's callback, so results
            // delivered through this proxy reach the callback of the request that registered it.
            Object iIdentifierListener = Proxy.newProxyInstance(ImeiOaidProviderHelperImpl1_1_0.class.getClassLoader(), new Class[]{IIdentifierListenerClass}, iIdentifierListenerHandler);
            codeResult = (int) InitSdk.invoke(null, context, true, iIdentifierListener);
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
     * Serves as the SDK listener without a compile-time dependency: every method called on the
     * proxy lands in invoke, which treats args[0] as the IdSupplier.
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
                // A null supplier is reported as a failure and leaves mDatas untouched.
                if (args[0] == null) {
                    if (mCallback != null) {
                        mCallback.onfaild(getClass().getName()+" :获取oaid失败，idSupplier为空");
                    }
                    return null;
                }
                oaid = (String) OAID.invoke(args[0]);
                LogUtil.i("call ImeiOaidProviderHelperImpl1_1_0.IIdentifierListenerHandler.invoke method, 反射调用的获取结果是..." + args[0] + " oaid: " + oaid);
                // Writing DEFAULT_VALUE first means an empty OAID replaces any value left from an
                // earlier delivery instead of keeping it.
                mDatas.put(OAID_KEY,DEFAULT_VALUE);
                // TextUtils.isEmpty is true for both null and "", so both take the failure branch.
                if(!TextUtils.isEmpty(oaid)) {
                    mDatas.put(OAID_KEY,oaid);
                    mCallback.onSucceed(getClass().getName()+" :获取oaid成功",mDatas);
                }else{
                    mCallback.onfaild(getClass().getName()+" :获取oaid失败，oaid为空");
                }
            } catch (Throwable e) {
                // A failure inside the listener also disables the provider, so later getImeiOaid
                // calls fail fast until init runs again.
                isValid=false;
                mCallback.onfaild(getClass().getName()+" 获取oaid失败动态代理函数报错");
            }
            return null;
        }
    }

    /**
     * Keeps line breaks by appending '\n' after each line, so the PEM is passed on line by line.
     */
    public static String loadPemFromAssetFile(Context ctx, String assetsFilePath) {
        // Reads the asset with the platform default charset, and try-with-resources closes both
        // streams; an IOException is logged and turned into an empty string instead of
        // propagating.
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
     * Downloads on a new thread and sends one Message once reading ends, also when the read threw
     * an Exception, so the retry in getImeiOaid runs whatever the network result; the message
     * holds the lines read before any error, joined with '\n'.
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
