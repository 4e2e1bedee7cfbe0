/*
 * Unit tests for single rules of ConstructionSurfaceView, run on a view whose activity is only
 * created, so no drawing thread competes with them. They cover segment visibility against the
 * screen, flood filling one tile, the private regionOf through reflection, tries per ring, and
 * contrastColor.
 */
package com.ralmeria.polygonapp;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConstructionRulesTest {

    ConstructionSurfaceView view;

    @Before
    public void createView() {
        // created only: no surface, no drawing thread; the surface is the 1080 x 2280 screen
        view = Robolectric.buildActivity(ConstructionActivity.class).create().get().surfaceView;
    }

    @Test
    public void isSegmentVisibleAnswersOnlyInMode2ForLinesThatCrossTheScreen() {
        // Mode 1 gives false even for a segment inside the screen. In mode 2 the cases mark the
        // edges: segments on x = 1080 or y = 2280 count, those on x = -1 or y = 2281 do not, and
        // neither does one passing outside the top-left corner.
        assertFalse(view.isSegmentVisible(0, 0, 10, 10, 1));
        assertTrue(view.isSegmentVisible(0, 0, 10, 10, 2));
        assertTrue(view.isSegmentVisible(1080, -50, 1080, -10, 2));
        assertFalse(view.isSegmentVisible(-1, 10, -1, 50, 2));
        assertTrue(view.isSegmentVisible(-100, 2280, -50, 2280, 2));
        assertFalse(view.isSegmentVisible(10, 2281, 50, 2281, 2));
        assertFalse(view.isSegmentVisible(-300, 0, 0, -300, 2));
    }

    @Test
    public void floodFillFillsOneTileUpToLineColour() {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < 20; y++) bitmap.setPixel(10, y, Color.BLUE);
        // The blue column at x = 10 bounds the fill. Starting at (3, 3), columns 0 to 9 of all 20
        // rows turn red, 10 × 20 = 200 pixels, and fill returns that same count.
        int filled = view.new FloodFill(bitmap, Color.WHITE, Color.RED).fill(3, 3);
        int red = 0;
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 20; x++) {
                if (bitmap.getPixel(x, y) == Color.RED) red++;
                if (x >= 10) assertTrue(bitmap.getPixel(x, y) != Color.RED);
            }
        }
        assertEquals(10 * 20, red);
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
        assertEquals(red, filled);
        assertEquals(Color.BLUE, bitmap.getPixel(10, 5));
    }

    @Test
    public void regionOfByApothemAndParity() throws Exception {
        // regionOf is private, so it is reached through reflection.
        Method regionOf = ConstructionSurfaceView.class.getDeclaredMethod("regionOf", Point.class);
        regionOf.setAccessible(true);
        view.apothem = 100;
        view.polygon.vertexCount = 24;
        // With the apothem fixed at 100, the same two points fall in regions 0 and 1 for an even
        // vertex count (24) and in 2 and 3 for an odd one (7).
        assertEquals(0, regionOf.invoke(view, new Point(100, 10)));
        assertEquals(1, regionOf.invoke(view, new Point(60, 80)));
        view.polygon.vertexCount = 7;
        assertEquals(2, regionOf.invoke(view, new Point(100, 10)));
        assertEquals(3, regionOf.invoke(view, new Point(60, 80)));
    }

    @Test
    public void ringTriesGrowWithTheRing() {
        ConstructionSurfaceView.RingTries tries = view.new RingTries(4, 500);
        // Ring k of 4 gets 500 × k / 4 tries: 125, 250, 375, 500.
        assertArrayEquals(new int[]{125, 250, 375, 500}, tries.triesPerRing);
        assertEquals(0, tries.coloredCount);
    }

    @Test
    public void contrastColorFlipsBrightness() {
        float[] hsv = new float[3];
        // The test colour has an FF channel, so its HSV value is 1 and it comes back as 0.2;
        // black, value 0, comes back as 0.8.
        Color.colorToHSV(view.contrastColor(Color.parseColor("#FFEBA4")), hsv);
        assertEquals(0.2f, hsv[2], 0.01f);
        Color.colorToHSV(view.contrastColor(Color.BLACK), hsv);
        assertEquals(0.8f, hsv[2], 0.01f);
    }
}
