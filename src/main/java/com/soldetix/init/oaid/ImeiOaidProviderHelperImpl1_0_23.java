/*
 * Wraps the identifier library for the layout whose listener and supplier interfaces sit in
 * com.bun.miitmdid.interfaces. Unlike the 1_0_10 and 1_0_13 providers, init only checks that three
 * classes load and calls no JLibrary entry point. getImeiOaid then calls the static
 * MdidSdkHelper.InitSdk through reflection with a dynamic proxy of the listener. The proxy's
 * handler turns the supplier it receives into an OAID and a callback result.
 */
package com.soldetix.init.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.soldetix.init.utils.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

/**
 * 1.0.23 版本软件库使用
 */
public class ImeiOaidProviderHelperImpl1_0_23 implements IImeiOaidProvider {
    /**
     * Per-instance result map, reused across requests and handed to onSucceed by reference.
     */
    HashMap<String, String> mDatas = new HashMap<>();
    boolean isValid = false;


    public ImeiOaidProviderHelperImpl1_0_23(Context context) {
        init(context);
    }


    @Override
    public boolean init(Context context) {
        try {
            // Clearing before the probe means a re-run of init drops any earlier OAID.
            mDatas.clear();
            Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
            // Reached only when all three Class.forName calls succeed; nothing in the library is
            // run during init.
            isValid = true;
            LogUtil.i("call ImeiOaidProviderHelperImpl1_0_23.init method, 当前版本可用");
        } catch (Throwable throwable) {
            LogUtil.e("call ImeiOaidProviderHelperImpl1_0_23.init method, 当前版本不可用");
            isValid = false;
        }
        return isValid;
    }


    @Override
    public void getImeiOaid(Context context, IImeiOaidCallback callback) {
        // Fails at once if init failed or a later reflection error cleared the flag.
        if (!isValid) {
            callback.onfaild(getClass().getName() + " :接口不可用，获取失败");
            return;
        }
        int ret = getDeviceIds(context, callback);
        LogUtil.i("call ImeiOaidProviderHelperImpl1_0_23.getImeiOaid method, 返回的状态码为：" + ret);
        // These four codes add a failure report; any other code, including 0 from a caught
        // exception, relies on the handler or the catch for reporting.
        if (ret == 1008615
                || ret == 1008613
                || ret == 1008612
                || ret == 1008611) {
            callback.onfaild(getClass().getName() + "获取oaid失败;返回code报错" + ret);
        }
    }

    /**
     * 获取OAID
     */
    private int getDeviceIds(Context cxt, IImeiOaidCallback callback) {
        // Returned as 0 when the call throws.
        int errCode = 0;

        try {
            //Step1 获取参数
            //获取MdidSdkHelper的类对象
            Class<?> cls = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            //获取Method
            //首先获取 IIdentifierListener 的class
            Class<?> callbackClz = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            //获取对应的 InitSdk的method
            Method method = cls.getMethod("InitSdk", Context.class, boolean.class, callbackClz);

            //Step2  参数反射
            //首先将当前的对象this所属的动态代理类Class信息传入，让系统知道应该加载那个ClassLoader
            //callbackClz 是 IIdentifierListener Class
            //第一参数是 ClassLoader
            //第二参数是 当前需要处理的Class列表
            Object clsListener = Proxy.newProxyInstance(ImeiOaidProviderHelperImpl1_0_23.class.getClassLoader(),
                    new Class[]{callbackClz},
                    //第三个参数为 该 Class 的动态代理的具体实现方式
                    new IIdentifierListenerHandler(callback));
            //Step3  最终反射调用
            Object IdentifierListener = null;
            //由于MdidSdkHelper的InitSdk 方法为 public static ，因此 第一个参数不需要
            //第二参数是 MdidSdkHelper 的方法参数
            errCode = (int) method.invoke(IdentifierListener, cxt, true, clsListener);
        } catch (Throwable e) {
            // From here on, getImeiOaid stops at the validity check.
            this.isValid = false;
            callback.onfaild(getClass().getName() + "获取oaid失败;反射调用getDeviceIds报错");
        }
        return errCode;
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    /**
     * Inner, not static, so it shares the outer provider's mDatas and isValid; all proxy calls are
     * routed to invoke.
     */
    class IIdentifierListenerHandler implements InvocationHandler {

        private final IImeiOaidCallback mCallback;

        public IIdentifierListenerHandler(IImeiOaidCallback mCallback) {
            this.mCallback = mCallback;
        }

        @Override
        public Object invoke(Object o, Method method, Object[] objects) {
            try {
                // getOAID is taken from the interfaces-package IdSupplier, the type of the
                // supplier passed in.
                Method getOAID = Class.forName("com.bun.miitmdid.interfaces.IdSupplier").getMethod("getOAID");
                String oaid = null;
                // Index 1 must hold the supplier and index 0 is only logged; a null or shorter
                // argument array throws and is handled by the catch below.
                if (objects[1] != null) {
                    oaid = (String) getOAID.invoke(objects[1]);
                    LogUtil.i("call ImeiOaidProviderHelperImpl1_0_23.IIdentifierListenerHandler.invoke method, 反射调用的获取结果是..." + objects[0] + " oaid: " + oaid);
                } else {
                    if (mCallback != null) {
                        mCallback.onfaild(getClass().getName() + " :获取oaid失败，idSupplier为空");
                    }
                    return null;
                }

                // Seeded with the default so an empty OAID still leaves the key present, though
                // the callback gets onfaild.
                mDatas.put(OAID_KEY, DEFAULT_VALUE);
                if (!TextUtils.isEmpty(oaid)) {
                    mDatas.put(OAID_KEY, oaid);
                    mCallback.onSucceed(getClass().getName() + " :获取oaid成功", mDatas);
                } else {
                    mCallback.onfaild(getClass().getName() + " :获取oaid失败，oaid为空");
                }
            } catch (Throwable e) {
                // A reflection error here disables the provider, the same as a failure in
                // getDeviceIds.
                isValid = false;
                mCallback.onfaild(getClass().getName() + " 获取oaid失败动态代理函数报错");
            }

            return null;
        }
    }
}
