package com.ralmeria.polygonapp;

import android.graphics.Color;

public class PolygonShape {

    int centerX = 350, centerY = 450, radius = 280, vertexCount = 18;
    float angleX = 0f, angleY = 0f, angleZ = 0f;
    int moveX = 0, moveY = 0, moveZ = 0;
    boolean filled = false, animating = false;
    int color = Color.BLUE;
    long durationNanos = 8000000L;
    int startX = 0, startY = 0, startZ = 0;
    int stepCount = 0, frameIndex = 0, diagonalCount = (vertexCount * (vertexCount - 1) / 2);
    Point3D[] points;

    public PolygonShape(int centerX, int centerY, int initialSides, int radiusPx, int colorInt) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.vertexCount = initialSides;
        this.diagonalCount = initialSides * (initialSides - 1) / 2;
        this.radius = radiusPx;
        this.color = colorInt;
    }

    double cosine(double angleRad) {
        return Math.cos(angleRad);
    }

    double sine(double angleRad) {
        return Math.sin(angleRad);
    }

    public boolean isMoving(int dX, int dY) {
        return (dX != 0) || (dY != 0);
    }

    public void buildVertices(int pointCount, int radius, int shape) {
        // Replaces any earlier vertices. Points lie around the origin, not the center; shape 1 is
        // a regular polygon, 2 adds a ripple, anything else leaves every vertex at (0,0,0).
        points = new Point3D[pointCount];
        double angleStep = (2 * Math.PI) / pointCount;
        for (int i = 0; i < points.length; i++) points[i] = new Point3D(0, 0, 0, false);
        if (shape == 2) {
            // circle with a small 16-fold ripple added to the radius
            for (int i = 0; i < points.length; i++) {
                double a = angleStep * i;
                double ripple = 0.1 * radius;
                // a2 turns 16 times as fast as a, so the ripple repeats 16 times per lap; at
                // radius 100 it shifts a point by up to 10.
                double a2 = i * (16.0 * angleStep);
                // Casts truncate toward zero.
                points[i].x = (int) (cosine(a) * radius + cosine(a2) * ripple);
                points[i].y = (int) (radius * sine(a) + ripple * sine(a2));
                points[i].z = 0;
                points[i].projected = true;
            }
        }
        if (shape == 1) {
            for (int i = 0; i < points.length; i++) {
                double a = (i * 2 * Math.PI / pointCount);
                points[i].x = (int) (cosine(a) * radius);
                points[i].y = (int) (radius * sine(a));
                points[i].z = 0;
                points[i].projected = true;
            }
        }
    }

    // spins in an empty loop to delay
    public void busyWait(boolean active, long laps) {
        if (active) for (long i = 0; i < laps; i++) ;
    }

    public void rotateAll(float kX, float kY, float kZ) {
        // Needs buildVertices first; until then points is null.
        for (int i = 0; i < points.length; i++)
            points[i].rotate(kX, kY, kZ);
    }

    public boolean hasChange(float aX, float aY, float aZ, int mX, int mY) {
        return aX != 0 || aY != 0 || aZ != 0 || mX != 0 || mY != 0;
    }
}
