/*
 * Robolectric tests for CustomSurfaceView placed alone in a bare Activity. Setup idles the main
 * looper so the surface is created, then waits for two frames of the render thread. Tests read
 * frames from the host shadow's RGB_565 screen bitmap, so expected colours pass through rgb565
 * first. They cover rendering and stopping, touch selection and dragging, pinch resizing, the line
 * animation in modes 1 to 3, and vertex layout; the pixel search and two-finger event come from
 * MainActivityTest.
 */
package com.ralmeria.polygonapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import host.ShadowHostSurfaceView;

import static android.os.Looper.getMainLooper;
import static com.ralmeria.polygonapp.MainActivityTest.hasColor;
import static com.ralmeria.polygonapp.MainActivityTest.twoFingers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomSurfaceViewTest {

    ActivityController<Activity> controller;
    CustomSurfaceView view;

    /** The colour a pixel of the view's RGB_565 back bitmap ends up with. */
    static int rgb565(int color) {
        // Writing the colour into a one-pixel RGB_565 bitmap and reading it back cuts its channels
        // to 5, 6 and 5 bits, the value a screen pixel compares equal to.
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        pixel.eraseColor(color);
        return pixel.getPixel(0, 0);
    }

    @Before
    public void createInActivity() throws InterruptedException {
        controller = Robolectric.buildActivity(Activity.class).setup();
        view = new CustomSurfaceView(controller.get(), null);
        controller.get().setContentView(view);
        shadowOf(getMainLooper()).idle();
        // Sleeps in 5 ms steps for at most 20 s, then goes on without failing.
        for (int waited = 0; waited < 20000 && view.frameCount < 2; waited += 5) Thread.sleep(5);
    }

    @After
    public void destroy() {
        controller.pause().stop().destroy();
    }

    Bitmap screen() {
        return ((ShadowHostSurfaceView) Shadow.extract(view)).getScreen();
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void rendersItsPolygonsTurningAndStopsWhenSurfaceIsDestroyed() throws Exception {
        // Only polygon 1 gets a Z speed, so its angle must grow over the next three frames while
        // polygon 0's stays at 0.
        view.polygons[1].speedZ = 2;
        int frame = view.frameCount;
        while (view.frameCount < frame + 3) Thread.sleep(5);
        Bitmap screen = screen();
        // (1000, 2200) lies away from every polygon and shows the background colour.
        assertEquals(rgb565(Color.parseColor("#FFEBA4")), screen.getPixel(1000, 2200));
        assertTrue(hasColor(screen, rgb565(Color.parseColor("#52A208"))));
        assertTrue(hasColor(screen, rgb565(Color.parseColor("#29418C"))));
        assertTrue(hasColor(screen, rgb565(Color.parseColor("#FF00A4"))));
        assertTrue(view.polygons[1].angleZ > 0);
        assertEquals(0f, view.polygons[0].angleZ, 0f);
        Thread thread = view.thread;
        // Pausing and stopping must end the render thread before returning, since isAlive is
        // checked at once with no join.
        controller.pause().stop();
        assertFalse(thread.isAlive());
        // Puts the activity back in the resumed state before the teardown pauses, stops and
        // destroys it.
        controller.start().resume();
    }

    @Test
    public void touchMovesNearestPolygonAndShowsItOnSeekBars() {
        // The bars get max 1000 and are attached to the view's fields here, because the bare
        // Activity has none.
        SeekBar[] bars = new SeekBar[5];
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new SeekBar(controller.get());
            bars[i].setMax(1000);
            controller.get().addContentView(bars[i], new android.view.ViewGroup.LayoutParams(100, 20));
        }
        view.seekBarRadius = bars[0];
        view.seekBarSides = bars[1];
        view.seekBarSpeedX = bars[2];
        view.seekBarSpeedY = bars[3];
        view.seekBarSpeedZ = bars[4];
        view.polygons[2].speedY = 4;
        // The down at (700, 900) picks polygon 2 as the nearest, and the move puts its centre at
        // (750, 950); the bars then show its radius 204, its 14 sides and the Y speed of 4 set
        // above.
        touch(MotionEvent.ACTION_DOWN, 700, 900);
        touch(MotionEvent.ACTION_MOVE, 750, 950);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, view.selectedIndex);
        assertTrue(view.polygons[2].selected);
        assertFalse(view.polygons[0].selected);
        assertEquals(750, view.polygons[2].centerX);
        assertEquals(950, view.polygons[2].centerY);
        assertEquals(204, bars[0].getProgress());
        assertEquals(14, bars[1].getProgress());
        assertEquals(4, bars[3].getProgress());
    }

    @Test
    public void spreadingGrowsAndPinchingShrinksSelectedPolygon() {
        touch(MotionEvent.ACTION_DOWN, 600, 800);
        // The pointer-down action carries pointer index 1 in its index bits, so the view sees a
        // second finger at (1200, 800), 600 px from the first.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 600, 800, 1200, 800));
        for (int span = 600; span <= 720; span += 60) {
            view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 600, 800, 600 + span, 800));
        }
        // Moves at spans 600, 660 and 720 bring the radius to 224, and sixteen 10 px pinches down
        // to 560 bring it to 94.
        assertEquals(224, view.polygons[2].radius);
        for (int span = 710; span >= 560; span -= 10) {
            view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 600, 800, 600 + span, 800));
        }
        assertEquals(94, view.polygons[2].radius);
    }

    /** Whether the point halfway between two vertices of the animated polygon is painted. */
    boolean painted(CustomSurfaceView.Polygon polygon, int from, int to) {
        // Vertices are relative to the centre, so adding (540, 1140) gives the screen pixel; any
        // colour other than the background there counts as painted.
        int x = 540 + (polygon.vertices[from].x + polygon.vertices[to].x) / 2;
        int y = 1140 + (polygon.vertices[from].y + polygon.vertices[to].y) / 2;
        return screen().getPixel(x, y) != rgb565(Color.parseColor("#FFEBA4"));
    }

    @Test
    public void animateLinesDrawsEveryLineOnceAndStopsEarlyWhenNotBusy() {
        // The render loop is stopped first so that only animateLines paints the screen.
        view.stop();
        CustomSurfaceView.Polygon polygon = view.new Polygon(540, 1140, 5, 300, Color.BLUE);
        polygon.buildVertices(5, 300, 1);
        for (int mode = 1; mode <= 3; mode++) {
            view.busy = true;
            polygon.animateLines(540, 1140, Color.BLUE, mode);
            // With busy set, each mode paints side 0–1 and diagonals 0–2 and 1–3, plus a blue
            // label in the top 60 rows of the screen's right half.
            assertTrue("mode " + mode, painted(polygon, 0, 1) && painted(polygon, 0, 2) && painted(polygon, 1, 3));
            assertTrue("label", hasColor(Bitmap.createBitmap(screen(), 540, 0, 540, 60), Color.BLUE));
        }
        // With busy cleared the passes end early: mode 1 paints side 0–1 but not diagonal 0–2,
        // mode 2 leaves side 0–1 unpainted, and mode 3 still reaches diagonal 0–2.
        view.busy = false;
        polygon.animateLines(540, 1140, Color.BLUE, 1);
        assertTrue(painted(polygon, 0, 1));
        assertFalse(painted(polygon, 0, 2));
        polygon.animateLines(540, 1140, Color.BLUE, 2);
        assertFalse(painted(polygon, 0, 1));
        polygon.animateLines(540, 1140, Color.BLUE, 3);
        assertTrue(painted(polygon, 0, 2));
    }

    @Test
    public void buildVerticesLaysOutRegularAndRippledPolygons() {
        CustomSurfaceView.Polygon polygon = view.new Polygon(0, 0, 4, 100, Color.BLUE);
        // Four vertices at radius 100 step a quarter turn each, with y growing from vertex 0 to
        // vertex 1: (100, 0), (0, 100), (-100, 0), (0, -100).
        polygon.buildVertices(4, 100, 1);
        int[][] square = {{100, 0}, {0, 100}, {-100, 0}, {0, -100}};
        for (int i = 0; i < 4; i++) {
            assertEquals(square[i][0], polygon.vertices[i].x);
            assertEquals(square[i][1], polygon.vertices[i].y);
        }
        polygon.buildVertices(6, 200, 2);
        assertEquals(6, polygon.vertices.length);
        // With third argument 2, vertex 0 lies at 220, one tenth beyond the radius 200, and is
        // marked projected; with 7, vertex 1 of a triangle sits at x = 0 and is not.
        assertEquals(220, polygon.vertices[0].x);
        assertEquals(0, polygon.vertices[0].y);
        assertTrue(polygon.vertices[0].projected);
        polygon.buildVertices(3, 200, 7);
        assertEquals(0, polygon.vertices[1].x);
        assertFalse(polygon.vertices[1].projected);
        // The view's own polygons already have vertices after setup.
        assertNotEquals(0, view.polygons[0].vertices.length);
    }
}
