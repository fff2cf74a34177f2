package com.soldetix.init.oaid;

import android.content.Context;

public interface IImeiOaidProvider {

    /**
     * Key under which every provider stores the identifier in the map passed to onSucceed.
     */
    String OAID_KEY = "oaid";

    /**
     * Written into the map before a real OAID is known; it never reaches onSucceed, since an empty
     * OAID goes to onfaild instead.
     */
    String DEFAULT_VALUE = "0000000000000";

    /**
     * 获取IMEI和OAID.
     * @param context 全局的Context.
     * @param callback 请求IMEI/OAID的回调，如果sdk不可用请返回失败.
     */
    void getImeiOaid(Context context, IImeiOaidCallback callback);

    /**
     * 库是否可用，true表示可用，false为不可用.如果初始化时，库理论可用实际不可用，也应该返回false.
     */
    boolean isValid();

    /**
     * 初始化.
     * @param context 全局的Context.
     */
    boolean init(Context context);

}
