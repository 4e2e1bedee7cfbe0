/*
 * Axis-aligned screen rectangle, stored as truncated ints, that reports whether a polygon's center
 * lies strictly inside it and paints itself as two translucent fills.
 */
package com.ralmeria.polygonapp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class ClickableRect {

    int left, top, width, height;

    public ClickableRect(float left, float top, float width, float height) {
        this.left = (int) left;
        this.top = (int) top;
        this.width = (int) width;
        this.height = (int) height;
    }

    /**
     * Bounds are exclusive: with left 0 and width 100, a centerX of 100 or 0 counts as outside.
     */
    public boolean containsPoint(PolygonShape shape) {
        return (shape.centerY > top && shape.centerY < top + height)
               && (shape.centerX > left && shape.centerX < left + width);
    }

    public void draw(Canvas canvas) {
        Paint rectPaint = new Paint();
        rectPaint.setColor(Color.parseColor("#22000000"));
        rectPaint.setStrokeWidth(4);
        canvas.drawRect(left, top, left + width, top + height, rectPaint);

        rectPaint.setColor(Color.parseColor("#22FFFFFF"));
        canvas.drawRect(left, top, left + width, top + height, rectPaint);
    }
}
