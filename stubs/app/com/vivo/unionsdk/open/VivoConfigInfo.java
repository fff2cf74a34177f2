// Stand-in for the vivo union SDK's start-up settings (com.vivo.unionsdk.open.VivoConfigInfo).
package com.vivo.unionsdk.open;

public class VivoConfigInfo {
    boolean passPrivacy;

    public void setPassPrivacy(boolean passPrivacy) {
        this.passPrivacy = passPrivacy;
    }
}
