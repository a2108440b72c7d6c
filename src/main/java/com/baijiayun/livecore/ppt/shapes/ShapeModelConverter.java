/*
 * Converts between shape models, whose fields are mostly strings, and drawable whiteboard shapes.
 * toShape maps model coordinates to screen space as value * scale + offset, builds paints from the
 * model's color and alpha fields, and returns null when the model lacks a name or number. toModel
 * applies the inverse, (screen - offset) / scale. It writes points either compactly through
 * PointEncoder (encodeType 2) or as a JSON list of four-decimal strings (encodeType 0).
 * Rectangles, lines, arrows and triangles are written as Doodle paths, and toShape's Doodle branch
 * rebuilds any Doodle as a polyline.
 */
package com.baijiayun.livecore.ppt.shapes;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.ppt.whiteboard.shape.ArrowShape;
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
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class ShapeModelConverter {

    /**
     * Each coordinate becomes value * scale + offset: x "10.5" with shapeScaleX 2 and offsetX 30
     * gives a screen x of 51. Numbers are read with Float.parseFloat, so a missing or malformed
     * string throws inside the outer try, which only logs it. If that happens after the shape was
     * constructed, the partly filled shape is still returned.
     */
    public static Shape toShape(LPShapeModel model, int shapeScaleX, int shapeScaleY, int offsetX, int offsetY) {
        // name drives the switch and number is copied onto the result, so a model missing either
        // one gives null before any parsing.
        if (model == null || model.name == null || model.number == null) {
            return null;
        }
        Paint paint = new Paint();
        Shape shape = null;
        try {
            switch (model.name) {
                case Doodle:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(Float.parseFloat(model.lineWidth));
                    Paint fillPaint = null;
                    // Only closed paths can get a fill paint; an open stroke keeps fillPaint null.
                    if (model.autoClosePath) {
                        try {
                            // An empty or null strokeStyle leaves the Paint's default color, and a
                            // value Color.parseColor rejects falls back to fully transparent.
                            if (!TextUtils.isEmpty(model.strokeStyle)) {
                                paint.setColor(Color.parseColor(model.strokeStyle));
                            }
                        } catch (IllegalArgumentException e) {
                            paint.setColor(Color.parseColor("#00000000"));
                            e.printStackTrace();
                        }
                        // Alpha is applied after setColor because setColor replaces the alpha as
                        // well. A strokeAlpha of 0.5 becomes (int) 127.5 = 127.
                        if (model.strokeAlpha != null) {
                            paint.setAlpha((int) (model.strokeAlpha * 255));
                        }
                        // A fill alpha of zero gives no fill paint at all, rather than an
                        // invisible one.
                        if (model.fillStyle != null && model.fillAlpha != null && model.fillAlpha != 0) {
                            fillPaint = new Paint();
                            fillPaint.setStyle(Paint.Style.FILL);
                            fillPaint.setStrokeWidth(Float.parseFloat(model.lineWidth));
                            fillPaint.setAntiAlias(true);
                            fillPaint.setDither(true);
                            fillPaint.setColor(Color.parseColor(model.fillStyle));
                            fillPaint.setAlpha((int) (model.fillAlpha * 255));
                        }
                    } else {
                        try {
                            if (!TextUtils.isEmpty(model.strokeStyle)) {
                                paint.setColor(Color.parseColor(model.strokeStyle));
                            }
                        } catch (IllegalArgumentException e) {
                            paint.setColor(Color.parseColor("#00000000"));
                            e.printStackTrace();
                        }
                        if (model.strokeAlpha != null) {
                            paint.setAlpha((int) (model.strokeAlpha * 255));
                        }
                    }
                    shape = new PolylineShape(paint, fillPaint);
                    // The start point comes from the model's own x and y, separate from the point
                    // list.
                    shape.setStartPoint(new PointF(Float.parseFloat(model.x) * shapeScaleX + offsetX, Float.parseFloat(model.y) * shapeScaleY + offsetY));
                    ((PolylineShape) shape).autoClosePath = model.autoClosePath;
                    // The two lists hold separate PointF copies of the same coordinates, so moving
                    // a point in one list does not move it in the other.
                    ArrayList<PointF> rawPoints = new ArrayList<>();
                    ArrayList<PointF> outlinePoints = new ArrayList<>();
                    // encodeType 2 means a compact PointEncoder string. Any other value is read as
                    // a JSON array of string x/y pairs.
                    if (model.encodeType == 2) {
                        for (PointF coord : PointEncoder.decode(model.points)) {
                            PointF point = new PointF();
                            point.x = coord.x * shapeScaleX + offsetX;
                            point.y = coord.y * shapeScaleY + offsetY;
                            rawPoints.add(point);
                            outlinePoints.add(new PointF(point.x, point.y));
                        }
                    } else {
                        try {
                            // The anonymous TypeToken gives Gson the generic list type. A null
                            // list or an unparseable coordinate throws and is caught below.
                            List<LPShapeModel.ShapePoint> shapePoints = LPJsonUtils.gson.fromJson(model.points, new TypeToken<ArrayList<LPShapeModel.ShapePoint>>() {
                            }.getType());
                            for (LPShapeModel.ShapePoint p : shapePoints) {
                                PointF point = new PointF();
                                point.x = Float.parseFloat(p.x) * shapeScaleX + offsetX;
                                point.y = Float.parseFloat(p.y) * shapeScaleY + offsetY;
                                rawPoints.add(point);
                                outlinePoints.add(new PointF(point.x, point.y));
                            }
                        } catch (Exception e) {
                            // The failure is only logged and the points read so far are kept, so
                            // the polyline can end up shorter than the model's point list.
                            e.printStackTrace();
                        }
                    }
                    ((PolylineShape) shape).addOutlinePoints(outlinePoints);
                    ((PolylineShape) shape).addRawPoints(rawPoints, model.smooth);
                    break;
                case Text:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    // Font size is scaled by the horizontal factor only.
                    paint.setTextSize(Float.parseFloat(model.fontSize) * shapeScaleX);
                    try {
                        // Text color is read from fillStyle, not strokeStyle, which is how toModel
                        // writes it.
                        paint.setColor(Color.parseColor(model.fillStyle));
                    } catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }
                    shape = new TextShape(paint);
                    shape.setStartPoint(new PointF(Float.parseFloat(model.x) * shapeScaleX + offsetX, Float.parseFloat(model.y) * shapeScaleY + offsetY));
                    ((TextShape) shape).setText(model.text);
                    ((TextShape) shape).setBold(model.fontWeight);
                    ((TextShape) shape).setItalic(model.fontItalic);
                    break;
                case Rect:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    if (model.strokeAlpha != null) {
                        paint.setAlpha(0);
                    }
                    paint.setStrokeWidth(Float.parseFloat(model.lineWidth));
                    try {
                        paint.setColor(Color.parseColor(model.strokeStyle));
                    } catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }
                    // Any non-null fillStyle makes the rectangle filled. Width and height are
                    // truncated to int after scaling, so 10.7 at scale 1 becomes 10.
                    shape = new RectangleShape(paint, model.fillStyle != null);
                    shape.setStartPoint(new PointF(Float.parseFloat(model.x) * shapeScaleX + offsetX, Float.parseFloat(model.y) * shapeScaleY + offsetY));
                    ((RectangleShape) shape).setWidth((int) (Float.parseFloat(model.width) * shapeScaleX));
                    ((RectangleShape) shape).setHeight((int) (Float.parseFloat(model.height) * shapeScaleY));
                    break;
                case Arrow:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    // Arrow stroke width comes from thickness and is scaled by shapeScaleX. The
                    // Doodle and Oval branches use lineWidth without scaling.
                    paint.setStrokeWidth(Float.parseFloat(model.thickness) * shapeScaleX);
                    try {
                        paint.setColor(Color.parseColor(model.fillStyle));
                    } catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }
                    shape = new ArrowShape(paint);
                    // The end coordinates are truncated to int after scaling and before the offset
                    // is added, so endX "10.5" at scale 1 and offset 30 gives 40. updateWings is
                    // called only once both ends are set.
                    shape.setStartPoint(new PointF(Float.parseFloat(model.x) * shapeScaleX + offsetX, Float.parseFloat(model.y) * shapeScaleY + offsetY));
                    ((ArrowShape) shape).setEndX((int) (Float.parseFloat(model.endX) * shapeScaleX) + offsetX);
                    ((ArrowShape) shape).setEndY((int) (Float.parseFloat(model.endY) * shapeScaleY) + offsetY);
                    ((ArrowShape) shape).updateWings();
                    break;
                case Point:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    // Points are always drawn red, whatever color the model carries.
                    paint.setColor(Color.RED);
                    shape = new PointShape(paint);
                    // The string "-1" in x marks a point with no position. In that case the start
                    // point is left unset and y is never parsed.
                    if ("-1".equals(model.x)) {
                        ((PointShape) shape).setValid(false);
                    } else {
                        shape.setStartPoint(new PointF(Float.parseFloat(model.x) * shapeScaleX + offsetX, Float.parseFloat(model.y) * shapeScaleY + offsetY));
                    }
                    break;
                case Oval:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(Float.parseFloat(model.lineWidth));

                    try {
                        if (!TextUtils.isEmpty(model.strokeStyle)) {
                            paint.setColor(Color.parseColor(model.strokeStyle));
                        }
                    } catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }

                    Paint paintOval = null;
                    // Fill depends only on fillAlpha being non-null and non-zero. fillStyle is
                    // parsed without its own catch, so a bad value throws to the outer handler
                    // before the shape exists, and the method returns null.
                    if (model.fillAlpha != null && model.fillAlpha != 0) {

                        paintOval = new Paint();

                        paintOval.setAntiAlias(true);
                        paintOval.setDither(true);
                        paintOval.setStyle(Paint.Style.FILL);
                        paintOval.setColor(Color.parseColor(model.fillStyle));
                        paintOval.setAlpha((int) (model.fillAlpha * 255));

                    }
                    shape = new OvalShape(paint, paintOval);
                    // Unlike the rectangle, the oval's scaled width and height stay floats.
                    shape.setStartPoint(new PointF(Float.parseFloat(model.x) * shapeScaleX + offsetX, Float.parseFloat(model.y) * shapeScaleY + offsetY));
                    ((OvalShape) shape).setWidth(Float.parseFloat(model.width) * shapeScaleX);
                    ((OvalShape) shape).setHeight(Float.parseFloat(model.height) *shapeScaleY);
                    break;
                case Bitmap:
                    //图片
                    shape = new ImageShape(paint);
                    shape.setStartPoint(new PointF(Float.parseFloat(model.x) * shapeScaleX + offsetX, Float.parseFloat(model.y) * shapeScaleY + offsetY));
                    ((ImageShape) shape).setScale(model.ratio);
                    // The corner points stay in model units and only their differences are scaled.
                    // Corners 0 and 2 are taken as opposite corners: (0,0) and (100,50) give a
                    // width of 100*scaleX and a height of 50*scaleY. Fewer than three points
                    // throws IndexOutOfBoundsException into the outer catch, which leaves the
                    // image with no size or url but still with its id and number.
                    List<PointF> cornerPoints = new ArrayList<>();
                    // An explicit width and height take priority over the corner points.
                    if (model.width != null && model.height != null) {
                        ((ImageShape) shape).setWidth(Float.parseFloat(model.width)*shapeScaleX);
                        ((ImageShape) shape).setHeight(Float.parseFloat(model.height)*shapeScaleY);
                    } else {
                        if (model.encodeType == 2) {
                            cornerPoints = PointEncoder.decode(model.points);
                        } else {
                            try {
                                List<LPShapeModel.ShapePoint> temp = LPJsonUtils.gson.fromJson(model.points, new TypeToken<ArrayList<LPShapeModel.ShapePoint>>() {
                                }.getType());
                                for (LPShapeModel.ShapePoint p : temp) {
                                    PointF point = new PointF();
                                    point.x = Float.parseFloat(p.x);
                                    point.y = Float.parseFloat(p.y);
                                    cornerPoints.add(point);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ((ImageShape) shape).setWidth((cornerPoints.get(2).x - cornerPoints.get(0).x)*shapeScaleX);
                        ((ImageShape) shape).setHeight((cornerPoints.get(2).y - cornerPoints.get(0).y)*shapeScaleY);
                    }
                    ((ImageShape) shape).setUrl(model.url);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even when the switch threw partway, so a partly built shape still carries the
        // model's id and number.
        if (shape != null) {
            shape.id = model.id;
            shape.number = model.number;
        }
        return shape;
    }

    /**
     * shape must be non-null, since its id is read first. Coordinates go back through (screen -
     * offset) / scale: a start x of 51 with offset 30 and scale 2 gives 10.5, written as
     * "10.5000". The instanceof tests run in order and the first match wins. A shape that matches
     * none keeps only the common fields, with a null name.
     */
    public static LPShapeModel toModel(Shape shape, int shapeScaleX, int shapeScaleY, int offsetX, int offsetY, int encodeMode) {
        LPShapeModel model = new LPShapeModel();
        model.id = shape.id;
        model.number = shape.number;

        model.x = formatCoordinate(shape.getStartPoint().x - offsetX, shapeScaleX);
        model.y = formatCoordinate(shape.getStartPoint().y - offsetY, shapeScaleY);

        // Stroke width is truncated to an int and not divided by the scale, so 2.9 becomes "2".
        model.lineWidth = String.valueOf((int) shape.getPaint().getStrokeWidth());
        // Stroke color is written without alpha and strokeAlpha is fixed at 1, so the paint's own
        // alpha is dropped.
        model.strokeStyle = formatColor(shape.getPaint().getColor());
        model.strokeAlpha = 1.0F; //是画笔的透明度

        // Rectangles are written as closed, unsmoothed Doodle paths built from their points.
        if (shape instanceof RectangleShape) {
            model.name = LPConstants.ShapeType.Doodle;
            model.smooth = false;
            model.autoClosePath = true;
            RectangleShape temp = (RectangleShape) shape;

            if (temp.getFillPaint() != null) {
                Paint fillPaint = temp.getFillPaint();
                // A fill alpha of 255 becomes 1.0. fillStyle keeps only the low 24 bits, so a fill
                // color of 0xFF00AA33 is written as "#00AA33".
                model.fillAlpha = fillPaint.getAlpha() / 255f;
                model.fillStyle = String.format("#%06X", (0xFFFFFF & fillPaint.getColor()));
            }
            List<PointF> points = temp.getPoints();
            // Compact mode keeps the full float value of each coordinate, while the JSON branch
            // rounds each one to four decimals.
            if (encodeMode == 0) {//compact point encoding
                ArrayList<PointF> tempPoints = new ArrayList<>();
                for (PointF p : points) {
                    tempPoints.add(new PointF((p.x - offsetX) / shapeScaleX, (p.y - offsetY) / shapeScaleY));
                }
                model.encodeType = 2;
                model.points = PointEncoder.encode(tempPoints);
            } else {//JSON point list
                List<LPShapeModel.ShapePoint> shapePoints = new ArrayList<>();
                for (PointF p : points) {
                    shapePoints.add(new LPShapeModel.ShapePoint(formatCoordinate(p.x - offsetX, shapeScaleX), formatCoordinate(p.y - offsetY, shapeScaleY)));
                }
                model.encodeType = 0;
                model.points = LPJsonUtils.gson.toJson(shapePoints);
            }
        } else if (shape instanceof PolylineShape) {
            model.name = LPConstants.ShapeType.Doodle;
            // Polylines are the only Doodle output marked smooth, and their autoClosePath is
            // copied from the shape.
            model.smooth = true;
            PolylineShape temp = (PolylineShape) shape;
            model.autoClosePath = temp.autoClosePath;
            if (temp.getFillPaint() != null) {
                Paint fillPaint = temp.getFillPaint();
                model.fillAlpha = fillPaint.getAlpha() / 255f;
                model.fillStyle = String.format("#%06X", (0xFFFFFF & fillPaint.getColor()));
            }
            List<PointF> points = temp.getPoints();
            if (encodeMode == 0) {
                ArrayList<PointF> tempPoints = new ArrayList<>();
                for (PointF p : points) {
                    tempPoints.add(new PointF((p.x - offsetX) / shapeScaleX, (p.y - offsetY) / shapeScaleY));
                }
                model.encodeType = 2;
                model.points = PointEncoder.encode(tempPoints);
            } else {
                List<LPShapeModel.ShapePoint> shapePoints = new ArrayList<>();
                for (PointF p : points) {
                    shapePoints.add(new LPShapeModel.ShapePoint(formatCoordinate(p.x - offsetX, shapeScaleX), formatCoordinate(p.y - offsetY, shapeScaleY)));
                }
                model.encodeType = 0;
                model.points = LPJsonUtils.gson.toJson(shapePoints);
            }
        } else if (shape instanceof TextShape) {
            model.name = LPConstants.ShapeType.Text;
            // Text color goes into fillStyle with the alpha removed, matching how toShape reads it
            // back.
            model.fillStyle = String.format("#%06X", (0xFFFFFF & shape.getPaint().getColor()));
            TextShape temp = (TextShape) shape;
            // This is the inverse of the scaling in toShape: a text size of 32 at shapeScaleX 2
            // becomes a font size of 16.
            model.fontSize = String.valueOf(temp.getTextSize() / shapeScaleX);
            // These fixed values replace the stroke fields set above for every shape.
            model.lineWidth = "2";
            model.strokeAlpha = 0.0F;
            model.fontFamily = "sans-serif";
            model.fontItalic = temp.isItalic();
            model.fontWeight = temp.isBold();
            model.text = temp.getText();

        } else if (shape instanceof PointShape) {
            model.name = LPConstants.ShapeType.Point;
            // Points keep only name, id and position; the other common fields set above are
            // cleared.
            model.number = null;
            model.lineWidth = null;
            model.strokeStyle = null;
            model.strokeAlpha = null;
        } else if (shape instanceof ImageShape) {
            ImageShape temp = (ImageShape) shape;
            model.name = LPConstants.ShapeType.Bitmap;
            model.url = temp.getUrl();
            model.ratio = temp.getScale();
            model.autoClosePath = true;
            // Width and height are always written here, so toShape takes the explicit-size path
            // for these images even though the corner points are also encoded.
            model.width = String.valueOf(temp.getWidth() / shapeScaleX);
            model.height = String.valueOf(temp.getHeight() / shapeScaleY);
            List<PointF> points = temp.getPoints();
            if (encodeMode == 0) {
                ArrayList<PointF> temppoints = new ArrayList<>();
                for (PointF p : points) {
                    temppoints.add(new PointF((p.x - offsetX) / shapeScaleX, (p.y - offsetY) / shapeScaleY));
                }
                model.encodeType = 2;
                model.points = PointEncoder.encode(temppoints);
            } else {
                List<LPShapeModel.ShapePoint> shapepoints = new ArrayList<>();
                for (PointF p : points) {
                    shapepoints.add(new LPShapeModel.ShapePoint(formatCoordinate(p.x - offsetX, shapeScaleX), formatCoordinate(p.y - offsetY, shapeScaleY)));
                }
                model.encodeType = 0;
                model.points = LPJsonUtils.gson.toJson(shapepoints);
            }
        }else if(shape instanceof LineShape){
            // Straight lines become open, unsmoothed Doodle paths with no fill fields.
            model.smooth = false;
            model.name = LPConstants.ShapeType.Doodle;
            model.autoClosePath = false;
            List<PointF> points = shape.getPoints();
            if (encodeMode == 0) {
                ArrayList<PointF> temppoints = new ArrayList<>();
                for (PointF p : points) {
                    temppoints.add(new PointF((p.x - offsetX) / shapeScaleX, (p.y - offsetY) / shapeScaleY));
                }
                model.encodeType = 2;
                model.points = PointEncoder.encode(temppoints);
            } else {
                List<LPShapeModel.ShapePoint> shapepoints = new ArrayList<>();
                for (PointF p : points) {
                    shapepoints.add(new LPShapeModel.ShapePoint(formatCoordinate(p.x - offsetX, shapeScaleX), formatCoordinate(p.y - offsetY, shapeScaleY)));
                }
                model.encodeType = 0;
                model.points = LPJsonUtils.gson.toJson(shapepoints);
            }
        }
        else if(shape instanceof PolygonArrowShape){
            model.name = LPConstants.ShapeType.Doodle;
            model.smooth = false;
            model.autoClosePath = true;
            // The arrow is written as its outline points, closed into a polygon.
            List<PointF> points = shape.getPoints();
            PolygonArrowShape temp = (PolygonArrowShape) shape;
            if (temp.getFillPaint() != null) {
                Paint fillPaint = temp.getFillPaint();
                model.fillAlpha = fillPaint.getAlpha() / 255f;
                model.fillStyle = String.format("#%06X", (0xFFFFFF & fillPaint.getColor()));
            }

            if (encodeMode == 0) {
                ArrayList<PointF> temppoints = new ArrayList<>();
                for (PointF p : points) {
                    temppoints.add(new PointF((p.x - offsetX) / shapeScaleX, (p.y - offsetY) / shapeScaleY));
                }
                model.encodeType = 2;
                model.points = PointEncoder.encode(temppoints);
            } else {
                List<LPShapeModel.ShapePoint> shapepoints = new ArrayList<>();
                for (PointF p : points) {
                    shapepoints.add(new LPShapeModel.ShapePoint(formatCoordinate(p.x - offsetX, shapeScaleX), formatCoordinate(p.y - offsetY, shapeScaleY)));
                }
                model.encodeType = 0;
                model.points = LPJsonUtils.gson.toJson(shapepoints);
            }
        }
        else if(shape instanceof OvalShape){
            // Ovals keep their own type and send a size instead of points. Their position comes
            // from the start point written above.
            model.name = LPConstants.ShapeType.Oval;
            model.smooth = false;
            OvalShape temp = (OvalShape) shape;
            model.width = String.valueOf(temp.getWidth() / shapeScaleX);
            model.height = String.valueOf(temp.getHeight() / shapeScaleY);
            if (temp.getFillPaint() != null) {
                Paint fillPaint = temp.getFillPaint();
                model.fillAlpha = fillPaint.getAlpha() / 255f;
                model.fillStyle = String.format("#%06X", (0xFFFFFF & fillPaint.getColor()));
            }
        }
        else if(shape instanceof TriangleShape){
            // Triangles become closed Doodle paths of their points, plus fill fields when a fill
            // paint exists.
            model.name = LPConstants.ShapeType.Doodle;
            model.smooth = false;
            model.autoClosePath = true;
            TriangleShape temp = (TriangleShape) shape;
            List<PointF> points = temp.getPoints();
            if (temp.getFillPaint() != null) {
                Paint fillPaint = temp.getFillPaint();
                model.fillAlpha = fillPaint.getAlpha() / 255f;
                model.fillStyle = String.format("#%06X", (0xFFFFFF & fillPaint.getColor()));
            }
            if (encodeMode == 0) {//compact point encoding
                ArrayList<PointF> tempPoints = new ArrayList<>();
                for (PointF p : points) {
                    tempPoints.add(new PointF((p.x - offsetX) / shapeScaleX, (p.y - offsetY) / shapeScaleY));
                }
                model.encodeType = 2;
                model.points = PointEncoder.encode(tempPoints);
            } else {//JSON point list
                List<LPShapeModel.ShapePoint> shapePoints = new ArrayList<>();
                for (PointF p : points) {
                    shapePoints.add(new LPShapeModel.ShapePoint(formatCoordinate(p.x - offsetX, shapeScaleX), formatCoordinate(p.y - offsetY, shapeScaleY)));
                }
                model.encodeType = 0;
                model.points = LPJsonUtils.gson.toJson(shapePoints);
            }
        }
        return model;
    }

    /**
     * 格式化坐标
     */
    private static String formatCoordinate(float coordinate, int shapeScale) {
        // Divides by the scale and keeps four decimals with Locale.US, so the decimal separator is
        // always a dot: 250.5 at scale 2 gives "125.2500".
        return String.format(Locale.US, "%.4f", coordinate / shapeScale);
    }

    /**
     * 格式化颜色，去掉透明度
     */
    private static String formatColor(int colorInt) {
        // %08x prints the 32-bit ARGB value as eight hex digits, negative ints included, and
        // substring(2) drops the alpha pair. So 0x80FF0000 gives "#ff0000", in lowercase.
        return "#" + String.format("%08x", colorInt).substring(2);
    }
}
