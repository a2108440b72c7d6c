/* Stand-in for the live SDK's stroke smoother: a moving average over a window; the ends stay. */
package com.baijiayun.livecore.ppt.shapes;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class PointSmoother {

    public static List<PointF> smooth(List<PointF> points, int window) {
        List<PointF> out = new ArrayList<>();
        int half = window / 2;
        for (int i = 0; i < points.size(); i++) {
            if (i < half || i >= points.size() - half) {
                out.add(points.get(i));
                continue;
            }
            float x = 0, y = 0;
            for (int j = i - half; j <= i + half; j++) {
                x += points.get(j).x;
                y += points.get(j).y;
            }
            out.add(new PointF(x / (2 * half + 1), y / (2 * half + 1)));
        }
        return out;
    }
}
