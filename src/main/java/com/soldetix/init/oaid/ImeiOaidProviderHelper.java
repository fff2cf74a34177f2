/*
 * Looks up the device OAID through one of several reflective provider classes and stores it in
 * GdInit. getOaid calls isOaidValid, which picks a provider from GdInit.oaidVer, falls back
 * through the other versions, and leaves the result in the static field. Only when that provider
 * reports valid does getOaid ask it for the ID.
 */
package com.soldetix.init.oaid;

import android.content.Context;

import com.soldetix.init.GdInit;

import java.util.HashMap;

public class ImeiOaidProviderHelper {
    /**
     * Static, so it survives between calls: if oaidVer matches no branch, or a library load throws
     * before assignment, the provider from an earlier call is the one checked below.
     */
    private static IImeiOaidProvider iImeiOaidProvider = null;

    public static void getOaid(final Context context) {
        //1.初始化一个辅助类
        if (isOaidValid(context)) {
            //2.获取IMEI和OAID
            iImeiOaidProvider.getImeiOaid(context, new IImeiOaidCallback() {
                @Override
                public void onSucceed(String name, HashMap<String, String> datas) {
                    // The shown providers put the ID under OAID_KEY before calling onSucceed; the
                    // value is kept in memory and saved under "my_oaid_data", with apply() writing
                    // asynchronously.
                    GdInit.oaid = datas.get(IImeiOaidProvider.OAID_KEY);
                    GdInit.sharedPreferences.edit().putString("my_oaid_data", GdInit.oaid).apply();
                }

                // Ignoring failures means GdInit.oaid keeps whatever value it held before.
                @Override
                public void onfaild(String s) {
                    //失败回调可能来自多层实现，这里不做处理
                }
            });
        }
    }

    /**
     * The return tries the selected provider, then fresh 1_0_10, 1_0_13, 1_0_23, 1_0_25 and 1_1_0
     * instances in that order, stopping at the first whose isValid() is true; each constructor
     * runs init. If none is valid, the field ends up holding the 1_1_0 instance and false is
     * returned.
     */
    private static boolean isOaidValid(Context context) {

        //按oaidVer选择对应版本的实现
        if ("2_0_0".equals(GdInit.oaidVer)) {
            try {
                System.loadLibrary("msaoaidsec");
                iImeiOaidProvider = new ImeiOaidProviderHelperImpl2_0_0(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if ("1_1_0".equals(GdInit.oaidVer)) {
            try {
                System.loadLibrary("msaoaidsec");
                iImeiOaidProvider = new ImeiOaidProviderHelperImpl1_1_0(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if ("1_0_25".equals(GdInit.oaidVer)) {
            iImeiOaidProvider = new ImeiOaidProviderHelperImpl1_0_25(context);
        } else if ("1_0_23".equals(GdInit.oaidVer)) {
            iImeiOaidProvider = new ImeiOaidProviderHelperImpl1_0_23(context);
        } else if ("1_0_13".equals(GdInit.oaidVer)) {
            iImeiOaidProvider = new ImeiOaidProviderHelperImpl1_0_13(context);
        } else if ("1_0_10".equals(GdInit.oaidVer)) {
            iImeiOaidProvider = new ImeiOaidProviderHelperImpl1_0_10(context);
        }

        //选中的实现不可用时，依次尝试其它版本
        return iImeiOaidProvider != null && iImeiOaidProvider.isValid() || (iImeiOaidProvider = new ImeiOaidProviderHelperImpl1_0_10(context)).isValid() || (iImeiOaidProvider = new ImeiOaidProviderHelperImpl1_0_13(context)).isValid() || (iImeiOaidProvider = new ImeiOaidProviderHelperImpl1_0_23(context)).isValid() || (iImeiOaidProvider = new ImeiOaidProviderHelperImpl1_0_25(context)).isValid() || (iImeiOaidProvider = new ImeiOaidProviderHelperImpl1_1_0(context)).isValid();
    }
}
