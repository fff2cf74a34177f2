// Stand-in for the vivo union SDK's channel info callback (com.vivo.unionsdk.open.ChannelInfoCallback).
package com.vivo.unionsdk.open;

public interface ChannelInfoCallback {
    void onReadResult(String channel);
}
