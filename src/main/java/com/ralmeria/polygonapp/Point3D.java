/*
 * Vertex of a polygon with model coordinates and a projected 2D screen position computed by
 * rotate.
 */
package com.ralmeria.polygonapp;

public class Point3D {

    int x = 0, y = 0, z = 0;
    int screenX = 0, screenY = 0;
    boolean projected;

    public Point3D(int x, int y, int z, boolean projected) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    double cosine(double angleRad) {
        return Math.cos(angleRad);
    }

    double sine(double angleRad) {
        return Math.sin(angleRad);
    }

    /**
     * Angles are in degrees; only screenX and screenY are written, from the unchanged x, y, z, so
     * repeated calls don't accumulate rotation. With all angles 0 the result is screenX = x,
     * screenY = y.
     */
    void rotate(float angleX, float angleY, float angleZ) {
        float radX = (float) (angleX * (Math.PI / 180.0));
        float radY = (float) (angleY * (Math.PI / 180.0));
        float radZ = (float) (angleZ * (Math.PI / 180.0));
        var sinX = sine(radX);
        var cosX = cosine(radX);
        var sinY = sine(radY);
        var cosY = cosine(radY);
        var sinZ = sine(radZ);
        var cosZ = cosine(radZ);
        screenX = (int) (x * cosY * cosZ + y * sinY * cosZ - z * sinZ);
        screenY = (int) (-x * (cosX * sinY + sinX * sinZ * cosY)
                + y * (cosX * cosY - sinX * sinZ * sinY) + (-z) * (sinX * cosZ));
    }
}
