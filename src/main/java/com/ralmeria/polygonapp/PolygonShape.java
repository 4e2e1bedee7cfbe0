/*
 * Holds one animated polygon: center, radius, side count, color, rotation angles and speeds, flags
 * and its vertex ring. buildVertices fills points with a flat ring at z = 0, and rotateAll then
 * projects each vertex via Point3D.rotate, so building must come first. needsRebuild and hasChange
 * test pending change values.
 */
package com.ralmeria.polygonapp;

import android.graphics.Color;

public class PolygonShape {

    int centerX = 350, centerY = 450, radius = 280, vertexCount = 18;
    float angleX = 0f, angleY = 0f, angleZ = 0f;
    int speedX = 0, speedY = 0, speedZ = 0;
    boolean selected = false, parked = false;
    int color = Color.BLUE;
    long pauseLaps = 8000000L;
    int sidesChange = 0, radiusChange = 0, drawnLines = 0;
    /**
     * Number of vertex pairs, n(n-1)/2; for the default 18 sides that is 153, recomputed in the
     * constructor.
     */
    int skippedLines = 0, processedLines = 0, diagonalCount = (vertexCount * (vertexCount - 1) / 2);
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

    /**
     * Speeds are ignored here: rotation alone keeps the existing vertices.
     */
    public boolean needsRebuild(int radiusChange, int sidesChange) {
        return (radiusChange != 0) || (sidesChange != 0);
    }

    public void buildVertices(int pointCount, int radius, int shape) {
        points = new Point3D[pointCount];
        double angleStep = (2 * Math.PI) / pointCount;
        for (int i = 0; i < points.length; i++) points[i] = new Point3D(0, 0, 0, false);
        // Any shape other than 1 or 2 leaves every vertex at the origin.
        if (shape == 2) {
            // circle with a small 16-fold ripple added to the radius
            for (int i = 0; i < points.length; i++) {
                double a = angleStep * i;
                double ripple = 0.1 * radius;
                // Sixteen times the base angle, so the ripple runs sixteen cycles around the ring,
                // with amplitude a tenth of the radius.
                double a2 = i * (16.0 * angleStep);
                points[i].x = (int) (cosine(a) * radius + cosine(a2) * ripple);
                points[i].y = (int) (radius * sine(a) + ripple * sine(a2));
                points[i].z = 0;
                points[i].projected = true;
            }
        }
        if (shape == 1) {
            for (int i = 0; i < points.length; i++) {
                // For pointCount 4 and radius 100 this gives (100,0), (0,100), (-100,0), (0,-100),
                // the int casts truncating tiny floating-point residues to 0.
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

    public void rotateAll(float angleX, float angleY, float angleZ) {
        for (int i = 0; i < points.length; i++)
            points[i].rotate(angleX, angleY, angleZ);
    }

    public boolean hasChange(float speedX, float speedY, float speedZ, int radiusChange, int sidesChange) {
        return speedX != 0 || speedY != 0 || speedZ != 0 || radiusChange != 0 || sidesChange != 0;
    }
}
