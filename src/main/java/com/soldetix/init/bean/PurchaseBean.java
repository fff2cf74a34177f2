/*
 * Mutable holder for one purchase request: amount, order id, callback, goods name and player
 * details. Every string field starts empty, so an unset field still appears in toString as "key="
 * with nothing after it. The amount starts at 0.
 */
package com.soldetix.init.bean;

public class PurchaseBean {
    /**
     * 元; the channel sends amount * 100 (分).
     */
    private int amount;
    private String orderId = "";
    private String callback = "";
    private String goodsName = "";
    private String vipLevel = "";
    private String level = "";
    private String playerId = "";
    private String playerName = "";
    private String serverName = "";

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public String toString() {
        // Starts with "&" so it can join onto a preceding query string. Values are inserted as
        // they are, so amount 6 and order id A1 give
        // "&amount=6&orderId=A1&callback=&goodsName=...", and an "&" or "=" inside a value would
        // read as a separator.
        return "&amount=" + this.amount + "&orderId=" + this.orderId + "&callback=" + this.callback + "&goodsName=" + this.goodsName + "&vipLevel=" + this.vipLevel + "&level=" + this.level + "&playerId=" + this.playerId + "&playerName=" + this.playerName + "&serverName=" + this.serverName;
    }
}
