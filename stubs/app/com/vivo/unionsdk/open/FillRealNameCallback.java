// Stand-in for the vivo union SDK's real-name form callback (com.vivo.unionsdk.open.FillRealNameCallback).
package com.vivo.unionsdk.open;

public interface FillRealNameCallback {
    void onRealNameStatus(int status);
}
