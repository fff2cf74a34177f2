/*
 * Holds device and session values (orientation, display metrics, device identifiers, user agent,
 * cookie, post data, phone type) together with the SDK base URL, which the dialog fragments read
 * through GdInit.infoBean. The constructor picks the base URL once. If a GD_ADSDK_PRE directory
 * exists at the external-storage root, it switches to the pre URL and sets
 * GdInit.isWriteLogToFile; otherwise the default URL stays. Every other accessor is plain field
 * access with no checks.
 */
package com.soldetix.init.bean;

import android.os.Environment;
import android.util.DisplayMetrics;

import com.soldetix.init.GdInit;

import java.io.File;

public class InfoBean {

    /**
     * Has no public setter; only the private setSdkUrl changes it, during construction.
     * WebViewDailogFragment uses it as the Referer header and as the prefix of its "startapp"
     * check.
     */
    private String sdkUrl = "https://cpsdk.platform.example/";
    private String postData = "";
    /**
     * -1 means not yet set. PrivacyViewDailogFragment treats 2 as one layout case and every other
     * value, including -1, as the other. WebViewDailogFragment checks only for 1.
     */
    private int ori = -1;
    private String imeiId = "";
    private String agent = "";
    private String androidId = "";
    private String cookieStr = "";
    private int phoneType = -1;

    /**
     * Null until setMetrics is called. WebViewDailogFragment.onViewCreated reads heightPixels from
     * it, so it must be set before that dialog is shown.
     */
    private DisplayMetrics metrics;

    public int getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    public InfoBean()
    {
        setSdkUrl();
    }

    public String getCookieStr() {
        return cookieStr;
    }

    public void setCookieStr(String cookieStr) {
        this.cookieStr = cookieStr;
    }

    public String getSdkUrl() {
        return sdkUrl;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public int getOri() {
        return ori;
    }

    public void setOri(int ori) {
        this.ori = ori;
    }

    public DisplayMetrics getMetrics() {
        return metrics;
    }

    public void setMetrics(DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    public String getImeiId() {
        return imeiId;
    }

    public void setImeiId(String imeiId) {
        this.imeiId = imeiId;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    /**
     * Any exception from the storage lookup or the existence check is printed and swallowed,
     * leaving both the default URL and the log flag unchanged.
     */
    private void setSdkUrl() {

        try {
            String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
            File dir = new File(sdCardDir + "GD_ADSDK_PRE");
            if (dir.exists()) {
                GdInit.isWriteLogToFile = true;
                this.sdkUrl = "https://cpsdk-pre.platform.example/";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every value, the int fields included, is wrapped in single quotes; cookieStr is not part of
     * the output.
     */
    @Override
    public String toString() {
        return "InfoBean{" +
                "sdkUrl='" + sdkUrl + '\'' +
                ", postData='" + postData + '\'' +
                ", ori='" + ori + '\'' +
                ", metrics='" + metrics + '\'' +
                ", imeiId='" + imeiId + '\'' +
                ", agent='" + agent + '\'' +
                ", androidId='" + androidId + '\'' +
                ", phoneType='" + phoneType + '\'' +
                '}';
    }
}
