/*
 * Carries a player's role, server, level and payment figures for a report, and toString renders
 * them as a query-string fragment. String fields start empty and the numeric fields start at zero,
 * so values never set still appear in the output as empty text or 0.
 */
package com.soldetix.init.bean;

public class ReportingLogBean {
    private String playerId = "";
    private String playerName = "";
    private long playerTime = 0;
    private String serverId = "";
    private String serverName = "";
    private String level = "";
    private String vipLevel = "";
    private int power = 0;
    /**
     * Has no initializer, so it is 0 until setType is called, the same as the other int fields
     * below.
     */
    private int type;
    private int firstAmount;

    private int onlineSecond;

    /**
     * The toString key uses exactly this spelling, so renaming the field does not change the
     * output key unless the string literal is changed too.
     */
    private int roleOnlieTime;

    private int totalAmount;

    public int getRoleOnlieTime() {
        return roleOnlieTime;
    }

    public void setRoleOnlieTime(int roleOnlieTime) {
        this.roleOnlieTime = roleOnlieTime;
    }

    public int getOnlineSecond() {
        return onlineSecond;
    }

    public void setOnlineSecond(int onlineSecond) {
        this.onlineSecond = onlineSecond;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setFirstAmount(int firstAmount) {
        this.firstAmount = firstAmount;
    }

    public int getFirstAmount() {
        return firstAmount;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    /**
     * Stored as a long, unlike the int counters, and printed unchanged.
     */
    public long getPlayerTime() {
        return playerTime;
    }

    public void setPlayerTime(long playerTime) {
        this.playerTime = playerTime;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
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

    /**
     * Values are concatenated as they are, with no encoding. The result starts with "&" so it can
     * follow existing parameters. Example: type 1, playerId "42" and all other fields at their
     * defaults give
     * "&type=1&playerId=42&playerName=&playerTime=0&level=&vipLevel=&serverId=&serverName=&power=0&firstAmount=0&totalAmount=0&onlineSecond=0&roleOnlieTime=0".
     */
    @Override
    public String toString() {
        return "&type=" + this.type + "&playerId=" + this.playerId + "&playerName=" + this.playerName + "&playerTime=" + this.playerTime + "&level=" + this.level +"&vipLevel=" + this.vipLevel +"&serverId=" + this.serverId +"&serverName=" + this.serverName+"&power=" + this.power+"&firstAmount=" + this.firstAmount + "&totalAmount=" + this.totalAmount+"&onlineSecond=" + this.onlineSecond + "&roleOnlieTime=" + this.roleOnlieTime;
    }
}
