// Stand-in for the vivo union SDK's payment callback (com.vivo.unionsdk.open.VivoPayCallback).
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(int returnCode, OrderResultInfo orderResultInfo);
}
