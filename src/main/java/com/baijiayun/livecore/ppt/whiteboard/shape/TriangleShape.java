/*
 * Draws a closed triangle whose vertices come from rotating one point around startPoint by 120
 * degrees, three times over. setEnd supplies that first vertex, and draw regenerates every vertex
 * on each call in unmapped coordinates, while the Path applies the matrix's scale and translation.
 * contains, intersects and getBounds read what the last draw produced, so they report nothing
 * useful before the first draw.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class TriangleShape extends Shape {
	/**
	 * Four points from the last draw, the last landing near the first; rebuilt on every draw.
	 */
	private Queue<PointF> vertices;
	private Paint fillPaint;
	private PointF lastPoint, firstVertex;
	// 120 degrees in radians
	private final double angleStep = 2.0943951023931953;
	/**
	 * Sorted on each draw so that index 0 holds the minimum and the last index holds the maximum.
	 */
	private List<Float> xValues = new ArrayList<>();
	private List<Float> yValues = new ArrayList<>();
	public TriangleShape(Paint paint) {
		super(paint);
		vertices = new LinkedList<>();
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public TriangleShape(Paint paint, boolean isFill) {
		super(paint);
		vertices = new LinkedList<>();
		if (isFill) {
			// The fill reuses the stroke paint object, so draw strokes with it, then switches that
			// same Paint to FILL for the fill pass, and it stays FILL until the next draw.
			this.fillPaint = mPaint;
		}

	}

	@Override
	public void draw(Canvas canvas, Matrix matrix) {
		if (startPoint == null || firstVertex == null) return;
		// Restarts the rotation from firstVertex; after the first draw, lastPoint is a separate
		// object, so this no longer touches firstVertex.
		lastPoint.x = firstVertex.x;
		lastPoint.y = firstVertex.y;
		Path path = new Path();
		float[] floats = new float[10];
		matrix.getValues(floats);
		mPaint.setStyle(Paint.Style.STROKE);
		float sx = floats[0];
		float sy = floats[4];
		float px = floats[2];
		float py = floats[5];
		vertices.clear();
		xValues.clear();
		yValues.clear();
		path.moveTo(firstVertex.x * sx + px, firstVertex.y * sy + py);
		vertices.add(new PointF(firstVertex.x, firstVertex.y));
		xValues.add(firstVertex.x);
		yValues.add(firstVertex.y);
		// Three rotations return to the start, for example taking a vertex at 0 degrees to 120,
		// 240 and 360 degrees, which closes the outline.
		for (int i = 0; i < 3; i++) {
			lastPoint = rotatePoint(lastPoint);
			path.lineTo(lastPoint.x * sx + px, lastPoint.y * sy + py);
			vertices.add(new PointF(lastPoint.x, lastPoint.y));
			xValues.add(lastPoint.x);
			yValues.add(lastPoint.y);
		}
		Collections.sort(xValues);
		Collections.sort(yValues);
		path.close();
		canvas.drawPath(path, getPaint());
		if (fillPaint != null) {
			fillPaint.setStyle(Paint.Style.FILL);
			canvas.drawPath(path, fillPaint);
		}
	}
	private PointF rotatePoint(PointF linePoint) {
		double x = linePoint.x - startPoint.x;
		double y = linePoint.y - startPoint.y;

		double newX =  x * Math.cos(angleStep) - y * Math.sin(angleStep);
		double newY = x * Math.sin(angleStep) + y * Math.cos(angleStep);
		// The int casts truncate toward zero, so each vertex can sit up to a pixel from the exact
		// rotation, and the error carries into the next rotation.
		return new PointF((int)(newX + startPoint.x), (int)(newY + startPoint.y));
	}

	@Override
	public ArrayList<PointF> getPoints() {
		return new ArrayList<>(vertices);
	}

	@Override
	public void resizeHandle(int handle, float zoomX, float zoomY, RectF bounds) {

	}

	@Override
	public void copyExtra(Shape shape) {
	}

	@Override
	public boolean isOnBorder(float x, float y) {
		return false;
	}

	@Override
	public boolean contains(float x, float y) {
		if (yValues.isEmpty() || xValues.isEmpty()) return false;
		return xValues.get(0) <= x && yValues.get(0) <= y
				&& xValues.get(xValues.size() - 1) >= x && yValues.get(yValues.size() - 1) >= y;
	}

	@Override
	public RectF getBounds() {
		float minX = Integer.MAX_VALUE;
		float minY = Integer.MAX_VALUE;
		float maxX = Integer.MIN_VALUE;
		float maxY = Integer.MIN_VALUE;
		for (PointF pointF : vertices) {
			if (minX > pointF.x)
				minX = pointF.x;
			if (minY > pointF.y)
				minY = pointF.y;
			if (maxX < pointF.x)
				maxX = pointF.x;
			if (maxY < pointF.y)
				maxY = pointF.y;
		}
		RectF wrapRect = new RectF();
		wrapRect.left = minX;
		wrapRect.top = minY;
		wrapRect.right = maxX;
		wrapRect.bottom = maxY;
		return wrapRect;
	}

	@Override
	public void move(float moveX, float moveY) {
		// vertices is empty before the first draw; otherwise only the defining points move, and
		// draw rebuilds the vertices from them.
		if (vertices.isEmpty()) return;
		firstVertex.x += moveX;
		firstVertex.y += moveY;
		startPoint.x += moveX;
		startPoint.y += moveY;
		lastPoint.x += moveX;
		lastPoint.y += moveY;
	}

	public Paint getFillPaint() {
		return fillPaint;
	}

	@Override
	public boolean intersects(RectF bounds) {
		if (yValues.isEmpty() || xValues.isEmpty()
				|| startPoint == null)
			return false;
		// An overlap test between the last drawn box and bounds, with touching edges counting as
		// overlap.
		return !(bounds.right < xValues.get(0)
				|| bounds.bottom < yValues.get(0)
				|| xValues.get(xValues.size() - 1) < bounds.left
				|| yValues.get(yValues.size() - 1) < bounds.top);
	}

	@Override
	public boolean isValid() {
		return startPoint != null && firstVertex != null;
	}

	@Override
	public void setEnd(PointF endPoint) {
		this.firstVertex = endPoint;
		this.lastPoint = endPoint;
	}
}
