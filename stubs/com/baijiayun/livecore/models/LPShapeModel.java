/* Stand-in for the live SDK's whiteboard shape as the room sends it: coordinates are 0..1 of the page. */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;

public class LPShapeModel {
    public String id;
    public String number;
    public LPConstants.ShapeType name;
    public String lineWidth;
    public boolean autoClosePath;
    public String strokeStyle;
    public Float strokeAlpha;
    public String fillStyle;
    public Float fillAlpha;
    public String x;
    public String y;
    public int encodeType;
    public String points;
    public boolean smooth;
    public String fontSize;
    public String text;
    public boolean fontWeight;
    public boolean fontItalic;
    public String fontFamily;
    public String width;
    public String height;
    public String thickness;
    public String endX;
    public String endY;
    public float ratio;
    public String url;

    public static class ShapePoint {
        public String x;
        public String y;

        public ShapePoint(String x, String y) {
            this.x = x;
            this.y = y;
        }
    }
}
