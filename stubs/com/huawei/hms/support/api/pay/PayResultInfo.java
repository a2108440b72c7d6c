/* Stand-in for the HMS SDK's payment result (not served; see HMSAgent): the stand-in's payment never answers one. */
package com.huawei.hms.support.api.pay;

public class PayResultInfo {
}
