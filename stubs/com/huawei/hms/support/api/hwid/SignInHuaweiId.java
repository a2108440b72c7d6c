/* Stand-in for the HMS SDK's signed-in Huawei ID (not served; see HMSAgent): the account's open id. */
package com.huawei.hms.support.api.hwid;

public class SignInHuaweiId {

    private final String openId;

    public SignInHuaweiId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
