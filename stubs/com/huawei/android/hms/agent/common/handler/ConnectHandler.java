/* Stand-in for the HMS Agent's connect callback (see HMSAgent). */
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
