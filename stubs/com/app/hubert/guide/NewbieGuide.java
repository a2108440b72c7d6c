/*
 * Stand-in for NewbieGuide (not served): shows a screen's guide pages once per label, one after the
 * other, over the activity's window; a tap goes to the next page, and after the last one the guide is gone.
 */
package com.app.hubert.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

public class NewbieGuide {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {

        private final Activity activity;
        private final List<GuidePage> pages = new ArrayList<>();
        private String label;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder addGuidePage(GuidePage page) {
            pages.add(page);
            return this;
        }

        /**
         * Shows at most once per label in this stub; NewbieGuide's builder can set more showings
         * or always show.
         */
        public void show() {
            SharedPreferences shown = activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
            if (shown.getBoolean(label, false)) {
                return;
            }
            shown.edit().putBoolean(label, true).apply();
            showPage((ViewGroup) activity.getWindow().getDecorView(), 0);
        }

        private void showPage(final ViewGroup decor, final int index) {
            if (index >= pages.size()) {
                return;
            }
            final GuidePage page = pages.get(index);
            FrameLayout layer = new FrameLayout(activity) {
                @Override
                protected void onDraw(Canvas canvas) {
                    canvas.save();
                    for (RectF highLight : page.getHighLights()) {
                        canvas.clipRect(highLight, Region.Op.DIFFERENCE);
                    }
                    canvas.drawColor(0xb2000000);
                    canvas.restore();
                }
            };
            layer.setWillNotDraw(false);
            LayoutInflater.from(activity).inflate(page.getLayoutResId(), layer, true);
            layer.setOnClickListener(v -> {
                decor.removeView(v);
                showPage(decor, index + 1);
            });
            decor.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
