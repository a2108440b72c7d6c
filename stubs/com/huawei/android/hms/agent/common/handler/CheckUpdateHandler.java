/* Stand-in for the HMS Agent's update-check callback (see HMSAgent). */
package com.huawei.android.hms.agent.common.handler;

public interface CheckUpdateHandler {
    void onResult(int rst);
}
