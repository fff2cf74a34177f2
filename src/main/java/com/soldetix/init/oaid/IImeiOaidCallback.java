package com.soldetix.init.oaid;

import java.util.HashMap;

/**
 * Results arrive through one of two callbacks; a provider may report failure more than once for
 * the same request.
 */
public interface IImeiOaidCallback {

    /**
     * sdk初始化成功会回调.
     * @param msg 消息内容标记.
     * @param datas 成功获取IMEI/OAID后，才有的内容返回标记.
     */
    void onSucceed(String msg, HashMap<String, String> datas);

    /**
     * sdk初始化会调用失败后会回调.
     * @param msg 消息内容标记.
     */
    void onfaild(String msg);
}
