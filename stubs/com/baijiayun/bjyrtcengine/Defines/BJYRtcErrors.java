/* Stand-in for BaiJiaYun's RTC engine errors; DYNAMIC_ERROR carries what the RTC SDK reported. */
package com.baijiayun.bjyrtcengine.Defines;

public enum BJYRtcErrors {
    NOT_FOUND_TOKEN, NULL_OBJECTS, INVALID_PARAMS, DYNAMIC_ERROR;

    private int errCode;
    private String errDescription;
    private int serverErrCode;

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrDescription(String errDescription) {
        this.errDescription = errDescription;
    }

    public void setServerErrCode(int serverErrCode) {
        this.serverErrCode = serverErrCode;
    }

    @Override
    public String toString() {
        return name() + (errDescription == null ? "" : " " + errCode + "/" + serverErrCode + ": " + errDescription);
    }
}
