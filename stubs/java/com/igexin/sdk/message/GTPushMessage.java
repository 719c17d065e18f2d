/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: see PushManager.
 */
package com.igexin.sdk.message;

/** What every push message carries: app id, client id and package name. */
public class GTPushMessage {
    private String appid;
    private String clientId;
    private String pkgName;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
