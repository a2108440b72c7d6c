/* Stand-in for the RTC SDK's failure to reach the signalling server. */
package com.baijiayun.bjyrtcsdk.Exceptions;

public class SessionConnectException extends Exception {

    public SessionConnectException(String message) {
        super(message);
    }
}
