/*
 * Robolectric tests for the main screen, started from the launcher intent so the manifest entry is
 * checked too. Each test calls start, which waits for two rendered frames, and the teardown
 * pauses, stops and destroys any controller left; a test that ends the activity itself sets it to
 * null. Frames are read from the host shadow's screen bitmap, touches go to the surface as
 * MotionEvents, and bars are moved by taps. hasColor and twoFingers are static so the other test
 * classes reuse them.
 */
package com.ralmeria.polygonapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import host.ShadowHostSurfaceView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Colours of the three starting polygons, at indexes 0, 1 and 2 as the tests below use them.
     */
    static final int GREEN = Color.parseColor("#52A208"), BLUE = Color.parseColor("#29418C"), PINK = Color.parseColor("#FF00A4");

    ActivityController<MainActivity> controller;
    MainActivity activity;
    PolygonSurfaceView view;

    /**
     * Scans row by row and stops at the first match; a miss costs one getPixel per pixel, about
     * 2.5 million on the 1080 × 2280 screen.
     */
    static boolean hasColor(Bitmap screen, int color) {
        for (int y = 0; y < screen.getHeight(); y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                if (screen.getPixel(x, y) == color) return true;
            }
        }
        return false;
    }

    void start() throws InterruptedException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Checks that the launcher entry resolves to MainActivity before the activity is built
        // from that intent.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.polygon_surfaceview);
        awaitFrames(2);
    }

    @After
    public void destroy() {
        if (controller != null) controller.pause().stop().destroy();
    }

    void awaitFrames(int frames) throws InterruptedException {
        // The target is relative to the current count, so it waits for new frames; polling in 5 ms
        // steps gives up after 20 s and then fails the assertion.
        int target = view.frameCount + frames;
        for (int waited = 0; view.frameCount < target && waited < 20000; waited += 5) Thread.sleep(5);
        assertTrue("the render loop draws", view.frameCount >= target);
    }

    Bitmap screen() {
        return ((ShadowHostSurfaceView) Shadow.extract(view)).getScreen();
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * The path holds x, y pairs: down at the first pair, a move at each later one, and up at the
     * last, so a single pair makes a tap.
     */
    void drag(float... path) {
        touch(MotionEvent.ACTION_DOWN, path[0], path[1]);
        for (int i = 2; i < path.length; i += 2) touch(MotionEvent.ACTION_MOVE, path[i], path[i + 1]);
        touch(MotionEvent.ACTION_UP, path[path.length - 2], path[path.length - 1]);
    }

    /**
     * Builds a two-pointer event with ids 0 and 1, unit precision, and zero device, edge flags,
     * source and flags, for the pinch tests.
     */
    static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Moves a bar as a user does: a tap at the place of the wanted value. */
    void moveBar(SeekBar bar, int value) {
        // Maps the value linearly onto the track between the paddings, so a value halfway between
        // min and max lands at the track's middle.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                * (value - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    void openMenu() {
        view.toggleButton.performClick();
        // Idling lets the shown panel lay out, so its bars have the widths moveBar depends on.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void launcherStartsMainScreenThatDrawsItsPolygonsAndStopsOnDestroy() throws Exception {
        start();
        boolean drawn = false;
        // Polls up to 100 times, 100 ms apart, until all three polygon colours show.
        for (int tries = 0; tries < 100 && !drawn; tries++) {
            Bitmap screen = screen();
            drawn = hasColor(screen, GREEN) && hasColor(screen, BLUE) && hasColor(screen, PINK);
            if (!drawn) Thread.sleep(100);
        }
        assertTrue("the three polygons are drawn on the surface", drawn);
        Thread renderThread = view.renderThread;
        assertTrue(renderThread.isAlive());
        // Destroying must end the render thread, and the join waits up to 5 s for it; controller
        // is cleared so the teardown does not run the lifecycle again.
        controller.pause().stop().destroy();
        controller = null;
        renderThread.join(5000);
        assertFalse(renderThread.isAlive());
    }

    @Test
    public void startShowsBackgroundBoundaryBoxAndLineCounts() throws Exception {
        start();
        // Stopping the thread freezes the screen and counters, so no frame changes them while they
        // are read.
        view.stopThread();
        Bitmap screen = screen();
        // The corner pixel (5, 5) must differ from the background, while (1000, 2200) shows it.
        assertEquals(Color.parseColor("#FFEBA4"), screen.getPixel(1000, 2200));
        assertNotEquals(Color.parseColor("#FFEBA4"), screen.getPixel(5, 5));
        assertTrue("labels at the top right", hasColor(Bitmap.createBitmap(screen, 700, 0, 380, 200), view.darkenColor(view.backgroundColor)));
        // Each polygon counts every pair of its vertices, C(14, 2) = 91 and C(18, 2) = 153, so the
        // three start with 14, 18 and 14 vertices; each pair is drawn or counted outside, and some
        // do fall outside.
        assertEquals(91 + 153 + 91, view.pairCount);
        assertEquals(335, view.processedCount);
        assertEquals(view.processedCount, view.drawnCount + view.outsideCount);
        assertTrue(view.outsideCount > 0);
    }

    @Test
    public void touchSelectsAndDragsNearestPolygonAndSetsBars() throws Exception {
        // A tap on a view whose activity is only created, before any frame, must not fail; that
        // activity is destroyed before the real start.
        ActivityController<MainActivity> early = Robolectric.buildActivity(MainActivity.class).create();
        view = early.get().findViewById(R.id.polygon_surfaceview);
        drag(1000, 2200); // before the first frame
        early.destroy();
        start();
        // Polygon 0 is the nearest to (610, 260), so the drag moves its centre to (680, 300), and
        // the bars show its radius 105 and 14 sides.
        drag(610, 260, 680, 300);
        assertEquals(0, view.selectedIndex);
        assertEquals(680, view.polygons[0].centerX);
        assertEquals(300, view.polygons[0].centerY);
        assertTrue(view.polygons[0].selected);
        assertEquals(105, view.sizeBar.getProgress());
        assertEquals(14, view.sidesBar.getProgress());
        awaitFrames(2);
        // Two frames later the screen shows yellow at the selected polygon's centre and red 8 px
        // to its right.
        assertEquals(Color.YELLOW, screen().getPixel(680, 300));
        assertEquals(Color.RED, screen().getPixel(688, 300));

        // a touch far from every centre selects and moves nothing
        drag(1000, 2200);
        assertEquals(680, view.polygons[0].centerX);
        assertEquals(600, view.polygons[2].centerX);
        assertEquals(800, view.polygons[2].centerY);
        assertEquals(0, view.selectedIndex);

        // two centres at the same distance: the lower index wins
        view.polygons[1].centerX = 500;
        // (500, 1000) and (700, 1000) are each 100 px from the tap at (600, 1000).
        view.polygons[1].centerY = 1000;
        view.polygons[2].centerX = 700;
        view.polygons[2].centerY = 1000;
        drag(600, 1000);
        assertEquals(1, view.selectedIndex);
        assertFalse(view.polygons[2].selected);
    }

    @Test
    public void barsChangeSelectedPolygonAndSpinIt() throws Exception {
        start();
        drag(600, 800);
        // The tap at (600, 800) selects polygon 2 before the menu opens, so the bars edit it.
        openMenu();
        moveBar(view.sizeBar, 300);
        moveBar(view.sidesBar, 20);
        moveBar(view.spinZBar, 10);
        PolygonShape pink = view.polygons[2];
        assertEquals(view.sizeBar.getProgress(), pink.radius);
        // A tap's progress can miss 300 by one, so the radius must equal the bar's progress
        // exactly but only lie within 1 of 300.
        assertTrue(Math.abs(pink.radius - 300) <= 1);
        assertEquals(view.sidesBar.getProgress(), pink.vertexCount);
        assertEquals(20, pink.vertexCount);
        assertEquals(10, pink.speedZ);
        float angle = pink.angleZ;
        awaitFrames(3);
        assertNotEquals(angle, pink.angleZ, 0f);
        // While spinning at speed 10 over 100 more frames, the Z angle must stay within (-360,
        // 360).
        for (int i = 0; i < 5; i++) {
            awaitFrames(20);
            assertTrue(Math.abs(pink.angleZ) < 360);
        }
        view.stopThread();
        assertEquals(20, pink.points.length);
        // The rebuilt polygon has 20 points, the first at x equal to the radius, and its pairs now
        // count C(20, 2) = 190 in place of 91.
        assertEquals(pink.radius, pink.points[0].x);
        assertEquals(91 + 153 + 190, view.processedCount);
        assertEquals(91 + 153 + 190, view.pairCount);
    }

    @Test
    public void spreadingGrowsAndPinchingShrinksSelectedPolygon() throws Exception {
        start();
        touch(MotionEvent.ACTION_DOWN, 600, 800);
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 600, 800, 1200, 800));
        // The first move repeats the pointer-down span of 600; the next two widen it by 60 px
        // each, and the radius ends at 224.
        int[] spans = {600, 660, 720};
        for (int span : spans) view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 600, 800, 600 + span, 800));
        assertEquals(224, view.polygons[2].radius);
        for (int span = 710; span >= 560; span -= 10) {
            view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 600, 800, 600 + span, 800));
        }
        assertEquals(94, view.polygons[2].radius);
    }

    @Test
    public void parkingSavesSettingsAndDraggingOutRestoresThem() throws Exception {
        start();
        view.polygons[1].speedZ = 3;
        // The drag takes the blue polygon from (200, 490) to (60, 150), where it is parked with 6
        // vertices, radius 40, centre (60, 156) and no Z spin.
        drag(200, 490, 170, 420, 140, 350, 110, 280, 80, 210, 60, 150);
        awaitFrames(3);
        PolygonShape blue = view.polygons[1];
        assertEquals(6, blue.vertexCount);
        assertEquals(40, blue.radius);
        assertEquals(60, blue.centerX);
        assertEquals(60 + 96, blue.centerY);
        assertEquals(0, blue.speedZ);
        // the render loop may park the polygon again while the finger leaves the box: grab it again then
        for (int tries = 0; tries < 5 && blue.centerX != 130; tries++) {
            drag(60, 156, 130, 200);
            awaitFrames(2);
        }
        // Dragging it out to (280, 330) restores its saved 18 vertices, radius 336, colour and Z
        // speed 3.
        drag(130, 200, 190, 250, 250, 300, 280, 330);
        awaitFrames(3);
        assertEquals(18, blue.vertexCount);
        assertEquals(336, blue.radius);
        assertEquals(BLUE, blue.color);
        assertEquals(3, blue.speedZ);
        assertEquals(280, blue.centerX);
    }

    @Test
    public void polygonLeavingTheScreenGetsArrowTowardsIt() throws Exception {
        start();
        // The arrow pixel is sought 500 px from the screen centre (540, 1140), in the direction of
        // the point (1170, 800).
        double direction = Math.atan2(800 - 1140, 1170 - 540);
        int arrowX = (int) (540 + 500 * Math.cos(direction)), arrowY = (int) (1140 + 500 * Math.sin(direction));
        int arrowColor = view.darkenColor(view.backgroundColor);
        // Before the drag that pixel lacks the arrow colour; after polygon 2 is dragged from (600,
        // 800) to (1170, 800) it has the darkened background colour.
        assertNotEquals(arrowColor, screen().getPixel(arrowX, arrowY));
        drag(600, 800, 690, 800, 780, 800, 870, 800, 960, 800, 1050, 800, 1140, 800, 1170, 800);
        awaitFrames(3);
        assertEquals(arrowColor, screen().getPixel(arrowX, arrowY));
    }

    @Test
    public void toggleShowsAndHidesMenuAndLiftingFingerHidesIt() throws Exception {
        start();
        View panel = activity.findViewById(R.id.menu_panel);
        assertEquals(View.GONE, panel.getVisibility());
        Bitmap art = ((BitmapDrawable) view.toggleButton.getDrawable()).getBitmap();
        assertTrue("a white word on the dark button", hasColor(art, Color.WHITE) && hasColor(art, Color.parseColor("#37474F")));
        // The panel starts GONE, each toggle flips it, and a tap on the surface with the panel
        // open leaves it GONE.
        openMenu();
        assertEquals(View.VISIBLE, panel.getVisibility());
        openMenu();
        assertEquals(View.GONE, panel.getVisibility());
        openMenu();
        drag(1000, 2200);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void constructionButtonOpensConstructionWithSelectedPolygon() throws Exception {
        start();
        // A tap at (600, 250) selects polygon 0, whose colour, radius 105 and 14 vertices go into
        // the extras along with the background colour.
        drag(600, 250);
        openMenu();
        activity.findViewById(R.id.construction_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConstructionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Color.parseColor("#FFEBA4"), intent.getIntExtra("backgroundColor", 0));
        assertEquals(GREEN, intent.getIntExtra("constructedPolyColor", 0));
        assertEquals(105, intent.getIntExtra("constructedPolyR", 0));
        assertEquals(14, intent.getIntExtra("constructedPolyN", 0));
    }

    @Test
    public void shopButtonOpensPurchaseActivity() throws Exception {
        start();
        openMenu();
        activity.findViewById(R.id.shop_button).performClick();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setNumPolygonsDrawsAndSelectsAmongNewPolygons() throws Exception {
        start();
        // After setNumPolygons(5) the array holds five polygons of C(16, 2) = 120 pairs each, 600
        // in all, two of them red with blue channel 80 and 160.
        view.setNumPolygons(5);
        assertEquals(5, view.polygons.length);
        awaitFrames(3);
        view.stopThread();
        assertEquals(5 * 120, view.processedCount);
        assertTrue(hasColor(screen(), 0xffff0000 + 80));
        assertTrue(hasColor(screen(), 0xffff0000 + 160));
        view.startThread();
        awaitFrames(1);
        // A tap at (410, 1590) is nearest to polygon 3 and moves its centre there.
        drag(410, 1590);
        assertEquals(3, view.selectedIndex);
        assertEquals(410, view.polygons[3].centerX);
        // fewer polygons than the selected index: a touch far from them, then one on the second
        view.setNumPolygons(2);
        // The drag starts far from both polygons and ends at (250, 450); the test expects polygon
        // 1 to end up selected and moved there, even though index 3 was selected before.
        drag(1000, 2200, 250, 450);
        assertEquals(1, view.selectedIndex);
        assertEquals(250, view.polygons[1].centerX);
    }
}
