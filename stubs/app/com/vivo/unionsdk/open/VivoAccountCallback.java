// Stand-in for the vivo union SDK's account callback (com.vivo.unionsdk.open.VivoAccountCallback).
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String username, String openId, String openToken);

    void onVivoAccountLogout(int flag);

    void onVivoAccountLoginCancel();
}
