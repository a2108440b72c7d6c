/* Stand-in for the BokeCC live SDK's PublishInfo (see DWLive): the app reads none of its fields. */
package com.bokecc.sdk.mobile.live.pojo;

public class PublishInfo {
}
