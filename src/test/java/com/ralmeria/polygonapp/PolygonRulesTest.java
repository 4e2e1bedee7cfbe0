/*
 * Checks PolygonSurfaceView's geometry and colour helpers under Robolectric, using the view that
 * MainActivity inflates. Its surface size is forced to 1000 by 2000 so the intersection cases have
 * fixed edges. The cases cover segment crossing in modes 1 and 2, the number of vertex pairs
 * drawPolygonEdges handles, and the brightness darkenColor returns.
 */
package com.ralmeria.polygonapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PolygonRulesTest {

    PolygonSurfaceView view;

    @Before
    public void createView() {
        view = Robolectric.buildActivity(MainActivity.class).create().get().findViewById(R.id.polygon_surfaceview);
        // Set by hand rather than through layout, so intersects sees the same bounds in every
        // test.
        view.surfaceWidth = 1000;
        view.surfaceHeight = 2000;
    }

    @Test
    public void intersectsAnswersOnlyInMode2ForLinesThatCrossTheScreen() {
        // Mode 1 gives false even for a segment that lies on screen.
        assertFalse(view.intersects(0, 0, 10, 10, 1));
        assertTrue(view.intersects(0, 0, 10, 10, 2));
        assertTrue(view.intersects(500, -100, 500, 50, 2));
        // x 1001 lies past the 1000-pixel width, so a vertical segment there misses.
        assertFalse(view.intersects(1001, 10, 1001, 50, 2));
        assertTrue(view.intersects(-100, 300, -50, 300, 2));
        assertFalse(view.intersects(10, 2001, 50, 2001, 2));
        // The line x + y = -100 passes only above and to the left of the screen.
        assertFalse(view.intersects(-100, 0, 0, -100, 2));
        // a segment wholly off screen whose line crosses the screen counts
        assertTrue(view.intersects(-200, -100, -100, 0, 2));
    }

    @Test
    public void drawPolygonEdgesCountsEveryPairAsDrawnOrOutside() {
        // Ten vertices give 10 × 9 / 2 = 45 pairs. The shape sits at x -150 with radius 200, and
        // the last two checks need it to give both drawn and skipped edges.
        PolygonShape shape = new PolygonShape(-150, 1000, 10, 200, Color.BLUE);
        shape.buildVertices(10, 200, 1);
        shape.rotateAll(0, 0, 0);
        view.drawPolygonEdges(new Canvas(Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888)), 2, shape);
        assertEquals(45, shape.processedLines);
        assertEquals(45, shape.drawnLines + shape.skippedLines);
        assertTrue(shape.drawnLines > 0);
        assertTrue(shape.skippedLines > 0);
    }

    @Test
    public void darkenColorFlipsBrightness() {
        float[] hsv = new float[3];
        Color.colorToHSV(view.darkenColor(Color.WHITE), hsv);
        // White comes back at brightness 0.2 and black at 0.8, so the two ends swap but stop short
        // of 0 and 1.
        assertEquals(0.2f, hsv[2], 0.01f);
        Color.colorToHSV(view.darkenColor(Color.BLACK), hsv);
        assertEquals(0.8f, hsv[2], 0.01f);
        // A nearly transparent input comes back fully opaque.
        assertEquals(0xFF, Color.alpha(view.darkenColor(0x10FFFFFF)));
    }
}
