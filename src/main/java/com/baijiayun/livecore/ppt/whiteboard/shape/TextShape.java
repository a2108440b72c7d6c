/*
 * Draws a possibly multiline string at the base start point, scaled by the matrix's x scale, with
 * optional fake bold and italic. draw lays the text out with an unbounded-width StaticLayout, so
 * lines break only at newlines, and translates the canvas to the mapped start point. It records
 * the mapped origin and drawn size for contains and intersects, and the size divided by the scale
 * for getBounds. Hit testing and bounds therefore reflect the last draw and are zero-sized before
 * it.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;

public class TextShape extends Shape {
    /**
     * A copy of the paint whose text size and typeface are reset on each draw.
     */
    private TextPaint textPaint;

    private String text;

    /**
     * Unscaled size; the drawn size is this value times the matrix's x scale.
     */
    private float textSize;

    /**
     * Last drawn size converted back to shape units, used by getBounds.
     */
    private float unscaledWidth, unscaledHeight;

    // 对原始数据进行转换
    private float width, height;
    // 粗体
    private boolean bold = false;
    // 斜体
    private boolean italic = false;

    // 坐標
    private float[] origin = new float[2];

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TextShape(Paint mPaint) {
        super(mPaint);
        // The text size starts out as the paint's own text size.
        textPaint = new TextPaint(mPaint);
        textSize = textPaint.getTextSize();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(this.textSize);
    }

    public void setBold(boolean isBold) {
        this.bold = isBold;
    }

    public void setItalic(boolean isItalic) {
        this.italic = isItalic;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    @Override
    public void copyExtra(Shape other) {
        TextShape textOther = (TextShape) other;
        // Only the text, style and size are copied; textPaint picks up the size on the next draw.
        text = textOther.getText();
        italic = textOther.isItalic();
        bold = textOther.isBold();
        textSize = textOther.getTextSize();
    }

    @Override
    public void resizeHandle(int dragType, float touchX, float touchY, @Nullable RectF limitRect) {

    }

    @Override
    public void setEnd(PointF pointF) {

    }

    @Override
    public boolean isOnBorder(float x, float y) {
        // Any point counts as being on the border of text.
        return true;
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        // Null text draws nothing and leaves the previous origin and size in place.
        if (text == null) return;
        // 获取缩放参数
        float[] mPoint = new float[10];
        // getValues fills 9 entries: index 0 is the x scale and index 4 the y scale.
        matrix.getValues(mPoint);
        float mScaleX = mPoint[0];
        float mScaleY = mPoint[4];

        // Example: size 20 at scale 1.5 is drawn at 30.
        textPaint.setTextSize(textSize * mPoint[0]);
        textPaint.setFakeBoldText(bold);
        if (italic) {
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        } else {
            textPaint.setTypeface(mPaint.getTypeface());
        }

        // A width of Integer.MAX_VALUE stops wrapping; a spacing multiplier of 1 and an extra of 0
        // keep normal line height.
        StaticLayout mStaticLayout = new StaticLayout(
                text,
                textPaint,
                Integer.MAX_VALUE,
                Layout.Alignment.ALIGN_NORMAL,
                1.0F,
                0.0F,
                false);

        // The save/restore pair keeps the translation from offsetting whatever is drawn after this
        // text.
        canvas.save();
        float[] mPts = {startPoint.x, startPoint.y};

        matrix.mapPoints(mPts);
        origin[0] = mPts[0];
        origin[1] = mPts[1];
        canvas.translate(origin[0], origin[1]);

        mStaticLayout.draw(canvas);
        Rect len = new Rect();
        // Width comes from the first line whose character count equals the longest, e.g. "ab\ncde"
        // gives 3 and measures "cde".
        int length = getTextLength();
        for (String line : text.split("\n")) {
            if (line.length() == length) {
                textPaint.getTextBounds(line, 0, length, len);
                break;
            }
        }
        width = len.width();
        height = mStaticLayout.getHeight();

        // Example: a drawn width of 150 at scale 1.5 becomes 100 in shape units.
        unscaledWidth = len.width() / mScaleX;
        unscaledHeight = mStaticLayout.getHeight() / mScaleY;

        canvas.restore();

    }

    /**
     * 获取长度 最长的一行长度为这段文字的长度
     */
    private int getTextLength() {
        int length;
        // Longest line measured in characters, not pixels; split drops trailing empty lines.
        if (text.contains("\n")) {
            String[] temp = text.split("\n");
            length = 0;
            for (String string : temp) {
                if (length < string.length()) {
                    length = string.length();
                }
            }
        } else {
            length = text.length();
        }
        return length;
    }

    // 判断坐标是否在图形内
    @Override
    public boolean contains(float x, float y) {
        // Compares against the mapped origin and drawn size from the last draw, so x and y are
        // screen coordinates.
        return origin[0] <= x && x <= origin[0] + width && y >= origin[1] && y <= origin[1] + height;
    }

    @Override
    public RectF getBounds() {
        // Uses unmapped start coordinates with the unscaled size from the last draw.
        RectF rectF = new RectF();
        rectF.left = startPoint.x;
        rectF.bottom = startPoint.y + unscaledHeight;
        rectF.right = startPoint.x + unscaledWidth;
        rectF.top = startPoint.y;
        return rectF;
    }

    @Override
    public void move(float x, float y) {
        startPoint.x = startPoint.x + x;
        startPoint.y = startPoint.y + y;
    }


    @Override
    public boolean isValid() {
        return true;
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    public boolean intersects(RectF area) {
        // Screen-space overlap test on the last drawn box, inclusive at the edges.
        if (area.right < origin[0]) {
            return false;
        }
        if (area.bottom < origin[1]) {
            return false;
        }
        if (origin[0] + width < area.left) {
            return false;
        }
        if (origin[1] + height < area.top) {
            return false;
        }
        return true;
    }

    @Override
    public ArrayList<PointF> getPoints() {
        // Text has no outline vertices, so this returns null rather than a list.
        return null;
    }
}
