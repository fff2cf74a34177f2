// Stand-in for the vivo union SDK's payment order (com.vivo.unionsdk.open.VivoPayInfo and its Builder).
package com.vivo.unionsdk.open;

public class VivoPayInfo {
    public final String appId;
    public final String cpOrderNo;
    public final String extInfo;
    public final String notifyUrl;
    public final String orderAmount;
    public final String productDesc;
    public final String productName;
    public final String balance;
    public final String vipLevel;
    public final String roleLevel;
    public final String party;
    public final String roleId;
    public final String roleName;
    public final String serverName;
    public final String vivoSignature;
    public final String extUid;

    private VivoPayInfo(Builder b) {
        appId = b.appId;
        cpOrderNo = b.cpOrderNo;
        extInfo = b.extInfo;
        notifyUrl = b.notifyUrl;
        orderAmount = b.orderAmount;
        productDesc = b.productDesc;
        productName = b.productName;
        balance = b.balance;
        vipLevel = b.vipLevel;
        roleLevel = b.roleLevel;
        party = b.party;
        roleId = b.roleId;
        roleName = b.roleName;
        serverName = b.serverName;
        vivoSignature = b.vivoSignature;
        extUid = b.extUid;
    }

    public static class Builder {
        private String appId;
        private String cpOrderNo;
        private String extInfo;
        private String notifyUrl;
        private String orderAmount;
        private String productDesc;
        private String productName;
        private String balance;
        private String vipLevel;
        private String roleLevel;
        private String party;
        private String roleId;
        private String roleName;
        private String serverName;
        private String vivoSignature;
        private String extUid;

        public Builder setAppId(String v) {
            appId = v;
            return this;
        }

        public Builder setCpOrderNo(String v) {
            cpOrderNo = v;
            return this;
        }

        public Builder setExtInfo(String v) {
            extInfo = v;
            return this;
        }

        public Builder setNotifyUrl(String v) {
            notifyUrl = v;
            return this;
        }

        public Builder setOrderAmount(String v) {
            orderAmount = v;
            return this;
        }

        public Builder setProductDesc(String v) {
            productDesc = v;
            return this;
        }

        public Builder setProductName(String v) {
            productName = v;
            return this;
        }

        public Builder setBalance(String v) {
            balance = v;
            return this;
        }

        public Builder setVipLevel(String v) {
            vipLevel = v;
            return this;
        }

        public Builder setRoleLevel(String v) {
            roleLevel = v;
            return this;
        }

        public Builder setParty(String v) {
            party = v;
            return this;
        }

        public Builder setRoleId(String v) {
            roleId = v;
            return this;
        }

        public Builder setRoleName(String v) {
            roleName = v;
            return this;
        }

        public Builder setServerName(String v) {
            serverName = v;
            return this;
        }

        public Builder setVivoSignature(String v) {
            vivoSignature = v;
            return this;
        }

        public Builder setExtUid(String v) {
            extUid = v;
            return this;
        }

        public VivoPayInfo build() {
            return new VivoPayInfo(this);
        }
    }
}
