/* Stand-in for the BokeCC live SDK's RoomInfo (see DWLive): the app reads none of its fields. */
package com.bokecc.sdk.mobile.live.pojo;

public class RoomInfo {
}
