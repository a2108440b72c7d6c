/* Stand-in for the HMS SDK's payment request (not served; see HMSAgent): the fields the app fills in from its server's answer. */
package com.huawei.hms.support.api.entity.pay;

public class PayReq {
    public String productName;
    public String productDesc;
    public String merchantId;
    public String applicationID;
    public String amount;
    public String requestId;
    public int sdkChannel;
    public String country;
    public String currency;
    public String merchantName;
    public String serviceCatalog;
    public String sign;
}
