/*
 * Calls MiPushMessageReceiver's callbacks directly on the Robolectric application and checks their
 * effects. A register result with code 0 stores its argument as UserManager's push token. A
 * clicked notification's "extra" JSON becomes a started activity whose data URI carries url_type
 * and url_con as query parameters.
 */
package com.xf.pushsdk.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.jallevo.app.qqk.user.UserManager;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Xiaomi push deliveries to the app's receiver, through the listeners the app registers where it starts. */
@RunWith(RobolectricTestRunner.class)
public class MiPushMessageReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MiPushMessageReceiver receiver = new MiPushMessageReceiver();

    @Test
    public void registrationStoresTheTokenAndAClickedNotificationGoesToTheRouter() {
        // The second register call differs from this one only in its code and token, so the code
        // alone decides whether the token is kept.
        receiver.onReceiveRegisterResult(app, new MiPushCommandMessage("register", List.of("mi-reg-1"), 0));
        assertEquals("mi-reg-1", UserManager.INSTANCE.getPushTokenRegID());
        // A failed registration keeps the token there is.
        receiver.onReceiveRegisterResult(app, new MiPushCommandMessage("register", List.of("mi-reg-2"), 70000001));
        assertEquals("mi-reg-1", UserManager.INSTANCE.getPushTokenRegID());

        // The content holds ? and &, so it must be encoded in the routed URI for getQueryParameter
        // to give it back whole.
        receiver.onNotificationMessageClicked(app, new MiPushMessage(
                Map.of("extra", "{\"url_type\":\"4\",\"url_con\":\"https://m.exam-app.example/a?b=1&c=2\"}")));
        Intent routed = shadowOf(app).getNextStartedActivity();
        assertEquals("com.huawei.android.hms.agent.push.HwNotificationActivity", routed.getComponent().getClassName());
        assertEquals("4", routed.getData().getQueryParameter("url_type"));
        assertEquals("https://m.exam-app.example/a?b=1&c=2", routed.getData().getQueryParameter("url_con"));

        // Extras without the key or without JSON open nothing; without the content, the type still goes.
        receiver.onNotificationMessageClicked(app, new MiPushMessage(Map.of()));
        receiver.onNotificationMessageClicked(app, new MiPushMessage(Map.of("extra", "首页")));
        // getNextStartedActivity takes started intents in order, so null here means neither of the
        // two calls above started anything.
        assertNull(shadowOf(app).getNextStartedActivity());
        receiver.onNotificationMessageClicked(app, new MiPushMessage(Map.of("extra", "{\"url_type\":\"0\"}")));
        assertEquals("0", shadowOf(app).getNextStartedActivity().getData().getQueryParameter("url_type"));
    }
}
