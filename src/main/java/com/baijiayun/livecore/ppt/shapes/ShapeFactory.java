/*
 * Builds whiteboard drawing objects and the shared helpers they use. createShape maps a shape type
 * to a new shape built around the caller's Paint. Two dashed stroke paints are created lazily,
 * cached in static fields and handed to every caller. generateId makes string ids from random
 * characters plus the current time. All members are static, and the only state they share is the
 * cached paints and the two public text-style flags.
 */
package com.baijiayun.livecore.ppt.shapes;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.ppt.whiteboard.shape.PolygonArrowShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.ImageShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.LineShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.OvalShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.PointShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.PolylineShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.RectangleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TriangleShape;

import java.util.Random;

public class ShapeFactory {

    /**
     * Created on the first getDashedPaint call and reused after that, so any change a caller makes
     * to the returned Paint is seen by every later caller.
     */
    private static Paint dashedPaint;
    /**
     * Set up the same way as dashedPaint but held as a separate instance, so changing one leaves
     * the other as it was.
     */
    private static Paint dashedPaintAlt;

    public static Paint getDashedPaint() {
        if (dashedPaint == null) {
            dashedPaint = new Paint();
            dashedPaint.setAntiAlias(true);
            dashedPaint.setDither(true);
            dashedPaint.setColor(Color.WHITE);
            dashedPaint.setStrokeWidth(2);
            dashedPaint.setStyle(Paint.Style.STROKE);
            dashedPaint.setAlpha(255);
            // The intervals {5, 5} with phase 0 draw 5 pixels of line and then a 5-pixel gap,
            // repeating from the start of the path.
            PathEffect effects = new DashPathEffect(new float[]{5, 5}, 0);
            dashedPaint.setPathEffect(effects);
        }
        return dashedPaint;
    }

    public static Paint getDashedPaintAlt() {
        if (dashedPaintAlt == null) {
            dashedPaintAlt = new Paint();
            dashedPaintAlt.setAntiAlias(true);
            dashedPaintAlt.setDither(true);
            dashedPaintAlt.setColor(Color.WHITE);
            dashedPaintAlt.setStrokeWidth(2);
            dashedPaintAlt.setStyle(Paint.Style.STROKE);
            PathEffect effects = new DashPathEffect(new float[]{5, 5}, 0);
            dashedPaintAlt.setPathEffect(effects);
            dashedPaintAlt.setAlpha(255);
        }
        return dashedPaintAlt;
    }

    /**
     * Public static state shared by every caller; no method in this class reads or writes these
     * flags.
     */
    public static boolean textItalic = false;
    public static boolean textBold = false;

    /**
     * Each call returns a new shape, and the given paint is passed straight to its constructor.
     * Types with no case of their own become a PolylineShape with no fill paint, just like Doodle.
     * A null type throws NullPointerException at the switch.
     */
    public static Shape createShape(LPConstants.ShapeType type, Paint paint) {

        Shape shape = null;
        switch (type) {
            case Text:
                shape = new TextShape(paint);
                break;
            case Doodle:
                shape = new PolylineShape(paint, null);
                break;
            case Point:
                shape = new PointShape(paint);
                break;
            case Rect:
                shape = new RectangleShape(paint);
                break;
            case RectSolid:
                shape = new RectangleShape(paint, true);
                break;
            case Arrow:
                shape = new PolygonArrowShape(paint, true, false);
                break;
            case DoubleArrow:
                // Arrow and DoubleArrow differ only in the last constructor argument.
                shape = new PolygonArrowShape(paint, true,true);
                break;
            case Bitmap:
                shape = new ImageShape(paint);
                break;
            case Oval:
                shape = new OvalShape(paint, false);
                break;
            case Triangle:
                shape = new TriangleShape(paint);
                break;
            case OvalSolid:
                shape = new OvalShape(paint, true);
                break;
            case TriangleSolid:
                shape = new TriangleShape(paint, true);
                break;
            case StraightLine:
                shape = new LineShape(paint);
                break;
            default:
                shape = new PolylineShape(paint, null);
                break;
        }


        return shape;
    }

    /**
     * The result is seven characters from a 36-symbol alphabet followed by the decimal digits of
     * the millisecond clock. Two calls in the same millisecond differ only by the random prefix.
     */
    public static String generateId() {
        return randomString(7) + System.currentTimeMillis();
    }

    private static String randomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyz1234567890";
        // A new Random is made on every call. Each of the length picks is uniform over the 36
        // characters, and a length of 0 gives an empty string.
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(str.length());
            char charAt = str.charAt(number);
            sb.append(charAt);
        }
        return sb.toString();
    }

}
