/*
 * Has the same reflective flow as the 1_0_10 provider, but its listener and supplier interfaces
 * come from the com.bun.supplier package; the helper and JLibrary classes stay under
 * com.bun.miitmdid.core. init probes those classes and calls JLibrary.InitEntry, and getImeiOaid
 * passes a proxied listener to MdidSdkHelper.InitSdk. The proxy's handler pulls the OAID from the
 * delivered supplier and fills the shared map.
 */
package com.soldetix.init.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.soldetix.init.utils.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

public class ImeiOaidProviderHelperImpl1_0_13 implements IImeiOaidProvider {


    /**
     * Holds the last result for this instance and is passed to onSucceed itself, not a copy;
     * clearing happens only in init.
     */
    HashMap<String, String> mDatas = new HashMap<>();
    boolean isValid = false;


    public ImeiOaidProviderHelperImpl1_0_13(Context context) {
        init(context);
    }

    @Override
    public void getImeiOaid(Context context, IImeiOaidCallback callback) {
        // Short-circuits when init failed or an earlier request hit a reflection error.
        if (!isValid) {
            callback.onfaild(getClass().getName() + " :接口不可用，获取失败");
            return;
        }
        int ret = getDeviceIds(context, callback);
        LogUtil.i("call ImeiOaidProviderHelperImpl1_0_13.getImeiOaid method, 返回的状态码为：" + ret);
        // Codes outside this set, such as 0 from a caught exception, add no failure report at this
        // level.
        if (ret == 1008615
                || ret == 1008613
                || ret == 1008612
                || ret == 1008611) {
            callback.onfaild(getClass().getName() + "获取oaid失败;返回code报错" + ret);
        }
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    @Override
    public boolean init(Context context) {
        try {
            mDatas.clear();
            // These names must match the library's package layout exactly; a
            // ClassNotFoundException on any of them marks this version unusable.
            Class.forName("com.bun.supplier.IIdentifierListener");
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class.forName("com.bun.supplier.IdSupplier");


            //获取Class对象
            Class clsJLibrary = Class.forName("com.bun.miitmdid.core.JLibrary");

            //获取参数为Context、函数名为“InitEntry”的方法
            Method md = clsJLibrary.getMethod("InitEntry", Context.class);
            //调用获取到的方法
            md.invoke(null, context);
            // Set only after InitEntry returns without throwing.
            isValid = true;
            LogUtil.i(getClass().getName() + " :库初始化成功");
        } catch (Throwable throwable) {
            LogUtil.i(getClass().getName() + " :库初始化报错失败");
            isValid = false;
        }
        return isValid;
    }

    /**
     * 获取OAID
     */
    public int getDeviceIds(Context cxt, IImeiOaidCallback callback) {

        // Left at 0 if reflection fails, because the catch has already sent its own failure.
        int errCode = 0;

        try {
            //Step1 获取参数
            //获取MdidSdkHelper的类对象
            Class cls = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            //获取Method
            //首先获取 IIdentifierListener 的class
            Class<?> callbackClz = Class.forName("com.bun.supplier.IIdentifierListener");
            //获取对应的 InitSdk的method
            Method method = cls.getMethod("InitSdk", Context.class, boolean.class, callbackClz);


            //Step2  参数反射
            //首先将当前的对象this所属的动态代理类Class信息传入，让系统知道应该加载那个ClassLoader
            //callbackClz 是 IIdentifierListener Class
            //第一参数是 ClassLoader
            //第二参数是 当前需要处理的Class列表
            Object clsListener = Proxy.newProxyInstance(ImeiOaidProviderHelperImpl1_0_13.class.getClassLoader(),
                    new Class[]{callbackClz},
                    //第三个参数为 该 Class 的动态代理的具体实现方式
                    new ImeiOaidProviderHelperImpl1_0_13.IIdentifierListenerHandler(callback));
            //Step3  最终反射调用
            Object IdentifierListener = null;
            //由于MdidSdkHelper的InitSdk 方法为 public static ，因此 第一个参数不需要
            //第二参数是 MdidSdkHelper 的方法参数
            errCode = (int) method.invoke(IdentifierListener, cxt, true, clsListener);
        } catch (Throwable e) {
            // Clearing the flag stops later requests at the validity check instead of repeating
            // the failing reflection.
            this.isValid = false;
            callback.onfaild(getClass().getName() + "获取oaid失败;反射调用getDeviceIds报错");
        }
        return errCode;
    }

    /**
     * An inner class with access to the outer instance's mDatas and isValid; it keeps the caller's
     * callback for when the library responds.
     */
    class IIdentifierListenerHandler implements InvocationHandler {
        private final IImeiOaidCallback mCallback;

        public IIdentifierListenerHandler(IImeiOaidCallback callback) {
            this.mCallback = callback;
        }

        @Override
        public Object invoke(Object o, Method method, Object[] objects) {
            try {
                // The method is looked up on com.bun.supplier.IdSupplier, the interface the
                // supplier argument must implement for invoke to succeed.
                Method getOAID = Class.forName("com.bun.supplier.IdSupplier").getMethod("getOAID");
                String oaid = null;
                // Argument index 1 is read as the supplier and index 0 only appears in the log; a
                // null or short argument array throws and ends in the catch.
                if (objects[1] != null) {
                    oaid = (String) getOAID.invoke(objects[1]);
                    LogUtil.i("call ImeiOaidProviderHelperImpl1_0_13.IIdentifierListenerHandler.invoke method, 1_0_13反射调用的获取结果是..." + objects[0] + " oaid:" + oaid);
                } else {
                    if (mCallback != null) {
                        mCallback.onfaild(getClass().getName() + " :获取oaid失败，idSupplier为空");
                    }
                    return null;
                }

                // Writing the default first means the map always holds an OAID entry after a
                // delivered supplier, even when only failure is reported.
                mDatas.put(OAID_KEY, DEFAULT_VALUE);
                if (!TextUtils.isEmpty(oaid)) {
                    mDatas.put(OAID_KEY, oaid);
                    mCallback.onSucceed(getClass().getName() + " :获取oaid成功", mDatas);
                } else {
                    mCallback.onfaild(getClass().getName() + " :获取oaid失败，oaid为空");
                }
            } catch (Throwable e) {
                // Any reflection error while reading the OAID also disables this provider for
                // later requests.
                isValid = false;
                mCallback.onfaild(getClass().getName() + " 获取oaid失败动态代理函数报错");
            }
            return null;
        }
    }
}
