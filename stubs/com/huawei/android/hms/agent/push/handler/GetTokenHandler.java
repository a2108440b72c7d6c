/* Stand-in for the HMS Agent's push-token callback (see HMSAgent). */
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rtnCode);
}
