/*
 * Starts WebActivity through its companion start helper from a plain activity, then builds the
 * recorded intent into a real WebActivity. It checks the loaded URL, whether the share and call
 * icons show, and what tapping each icon opens.
 */
package com.jallevo.app.qqk.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import com.jallevo.app.qqk.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void startedWithAUrlShowsThatPage() {
        String url = "https://m.exam-app.example/special/explain.html";
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // With false and two empty strings passed, the page shows neither icon.
        WebActivity.Companion.start(caller, url, false, "", "");

        // getNextStartedActivity removes the intent it returns, so the second start below is read
        // on its own.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_share).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_call).getVisibility());

        // The textbook page as the course centre opens it: shared with its text, and a call to its phone.
        WebActivity.Companion.start(caller, url, true, "教材咨询", "4000000000");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.iv_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet's arguments are read back through the "ShareListDialogFragment" tag it is
        // shown under.
        Bundle share = page.getSupportFragmentManager().findFragmentByTag("ShareListDialogFragment").getArguments();
        // Joining both values into one string checks the URL and the text in a single assert. The
        // dial check below does the same with the dial action and a tel: URI of the passed number.
        assertEquals(url + " 教材咨询", share.getString("url") + " " + share.getString("text"));
        page.findViewById(R.id.iv_call).performClick();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:4000000000", dial.getAction() + " " + dial.getData());
    }
}
