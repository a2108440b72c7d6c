/*
 * Stand-in for the live SDK's compact point form (encodeType 2). Coordinates are fractions of the
 * page; each point is written as its step from the one before, in 1/10000 of the page, base 36,
 * as "x,y" pairs joined by ";".
 */
package com.baijiayun.livecore.ppt.shapes;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class PointEncoder {
    private static final float UNIT = 10000f;

    public static String encode(List<PointF> points) {
        StringBuilder out = new StringBuilder();
        int lastX = 0, lastY = 0;
        for (PointF p : points) {
            int x = Math.round(p.x * UNIT), y = Math.round(p.y * UNIT);
            if (out.length() > 0) {
                out.append(';');
            }
            out.append(Integer.toString(x - lastX, 36)).append(',').append(Integer.toString(y - lastY, 36));
            lastX = x;
            lastY = y;
        }
        return out.toString();
    }

    public static List<PointF> decode(String points) {
        List<PointF> out = new ArrayList<>();
        if (points == null || points.isEmpty()) {
            return out;
        }
        int x = 0, y = 0;
        for (String pair : points.split(";")) {
            String[] xy = pair.split(",");
            x += Integer.parseInt(xy[0], 36);
            y += Integer.parseInt(xy[1], 36);
            out.add(new PointF(x / UNIT, y / UNIT));
        }
        return out;
    }
}
