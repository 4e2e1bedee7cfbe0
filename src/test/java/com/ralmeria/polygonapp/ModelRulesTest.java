/*
 * Checks three model rules with plain JUnit. Point3D.rotate works from the stored coordinates
 * rather than from the last screen position. PolygonShape.buildVertices lays out points
 * differently in each mode. ClickableRect.containsPoint tests a shape's position against bounds
 * that are truncated and exclusive at their edges.
 */
package com.ralmeria.polygonapp;

import android.graphics.Color;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ModelRulesTest {

    @Test
    public void rotateTurnsFromTheUnrotatedPoint() {
        Point3D point = new Point3D(0, 100, 0, false);
        // the angle turns into a float in radians, so a right angle may land a pixel short
        point.rotate(0, 90, 0);
        assertEquals(100, point.screenX, 1);
        assertEquals(0, point.screenY, 1);
        // Turning by 90 again lands where the first turn did, so rotations do not add up. Turning
        // by 0 afterwards gives back exactly (0, 100).
        point.rotate(0, 90, 0);
        assertEquals(100, point.screenX, 1);
        assertEquals(0, point.screenY, 1);
        point.rotate(0, 0, 0);
        assertEquals(0, point.screenX);
        assertEquals(100, point.screenY);
        Point3D deep = new Point3D(0, 0, 100, false);
        // A point 100 deep, turned 90 by the third angle, ends at screenX -100.
        deep.rotate(0, 0, 90);
        assertEquals(-100, deep.screenX, 1);
    }

    @Test
    public void buildVerticesShapes() {
        PolygonShape shape = new PolygonShape(0, 0, 4, 100, Color.RED);
        shape.buildVertices(4, 100, 1);
        int[][] square = {{100, 0}, {0, 100}, {-100, 0}, {0, -100}};
        for (int i = 0; i < 4; i++) {
            assertEquals(square[i][0], shape.points[i].x);
            assertEquals(square[i][1], shape.points[i].y);
            assertTrue(shape.points[i].projected);
        }
        shape.buildVertices(8, 100, 2);
        assertEquals(8, shape.points.length);
        // In mode 2 the first vertex sits at 110 for a radius of 100.
        assertEquals(110, shape.points[0].x);
        assertEquals(0, shape.points[0].y);
        // Mode 3 leaves every point at the origin and not projected.
        shape.buildVertices(5, 100, 3);
        for (Point3D point : shape.points) {
            assertEquals(0, point.x);
            assertEquals(0, point.y);
            assertFalse(point.projected);
        }
    }

    @Test
    public void clickableRectTruncatesItsBoundsAndExcludesItsEdges() {
        // Each value is truncated on its own, giving left 10, top 0, width 100 and height 50. So x
        // must lie in 11..109 and y below 50. Truncating the sums instead (10.9 + 100.7 = 111.6)
        // would let x 110 inside.
        ClickableRect rect = new ClickableRect(10.9f, 0.5f, 100.7f, 50.9f);
        assertTrue(rect.containsPoint(new PolygonShape(11, 25, 6, 40, Color.RED)));
        assertFalse(rect.containsPoint(new PolygonShape(10, 25, 6, 40, Color.RED)));
        assertTrue(rect.containsPoint(new PolygonShape(109, 49, 6, 40, Color.RED)));
        assertFalse(rect.containsPoint(new PolygonShape(110, 25, 6, 40, Color.RED)));
        assertFalse(rect.containsPoint(new PolygonShape(50, 50, 6, 40, Color.RED)));
    }
}
