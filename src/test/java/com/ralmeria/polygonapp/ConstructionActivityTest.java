/*
 * Robolectric tests for ConstructionActivity and its drawing thread. open builds a fully set-up
 * activity from an intent, usually smallPolygon's seven-sided blue polygon on white. The tests
 * wait on the polygon's line counters, which the drawing thread advances, before checking the
 * buffer the view draws into. They cover extras and defaults, a full pass in each construction
 * type, the tile fill, the type and help dialogs, and how pausing, going back and leaving stop and
 * restart the thread.
 */
package com.ralmeria.polygonapp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static com.ralmeria.polygonapp.MainActivityTest.hasColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConstructionActivityTest {

    ActivityController<ConstructionActivity> controller;
    ConstructionActivity activity;
    ConstructionSurfaceView view;

    /**
     * setup runs create, start and resume and makes the activity visible; the tests expect the
     * drawing thread to be running once it returns.
     */
    void open(Intent intent) {
        controller = Robolectric.buildActivity(ConstructionActivity.class, intent).setup();
        activity = controller.get();
        view = activity.surfaceView;
    }

    static Intent smallPolygon(int type) {
        // Seven vertices keep each pass short: 7 × 6 / 2 = 21 pairs.
        return new Intent(RuntimeEnvironment.getApplication(), ConstructionActivity.class)
                .putExtra("backgroundColor", Color.WHITE).putExtra("constructedPolyColor", Color.BLUE)
                .putExtra("constructedPolyR", 150).putExtra("constructedPolyN", 7).putExtra("constructionType", type);
    }

    @After
    public void close() {
        // Ends the drawing thread a test leaves running; opensWithExtrasOrDefaults calls it
        // between its two activities, and @After then closes the second one.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Waits until the running pass has looked at every pair, plus extra pairs already counted. */
    void awaitPass(int extra) throws InterruptedException {
        PolygonShape polygon = view.polygon;
        // Polls every 10 ms for at most 30 s, then asserts the exact count, so a pass that
        // overshoots fails as well as one that stalls.
        for (int waited = 0; waited < 30000 && polygon.processedLines < polygon.diagonalCount + extra; waited += 10) {
            Thread.sleep(10);
        }
        assertEquals(polygon.diagonalCount + extra, polygon.processedLines);
    }

    void assertFullPass() throws InterruptedException {
        awaitPass(0);
        PolygonShape polygon = view.polygon;
        // A 7-gon's sides and diagonals together make C(7, 2) = 21, and each is either drawn or
        // skipped.
        assertEquals(21, polygon.diagonalCount);
        assertEquals(21, polygon.drawnLines + polygon.skippedLines);
        // The 380 × 200 strip at the buffer's top right, from x = 700 to x = 1080, must hold the
        // label colour that contrasts with the white background.
        assertTrue("labels", hasColor(Bitmap.createBitmap(view.buffer, 700, 0, 380, 200), view.contrastColor(Color.WHITE)));
    }

    @Test
    public void opensWithExtrasOrDefaults() {
        open(smallPolygon(3));
        assertEquals(Color.WHITE, view.backgroundColor);
        assertEquals(Color.BLUE, activity.constructionPoly.color);
        assertEquals(150, activity.constructionPoly.radius);
        assertEquals(7, activity.constructionPoly.vertexCount);
        assertEquals(3, view.drawMode);
        assertSame(activity.constructionPoly, view.polygon);
        close();
        // The first activity is closed before this one opens, so only one drawing thread runs
        // while the defaults are read.
        open(new Intent(RuntimeEnvironment.getApplication(), ConstructionActivity.class));
        assertEquals(Color.BLACK, view.backgroundColor);
        assertEquals(Color.WHITE, activity.constructionPoly.color);
        assertEquals(200, activity.constructionPoly.radius);
        assertEquals(15, activity.constructionPoly.vertexCount);
        assertEquals(1, view.drawMode);
    }

    @Test
    public void sidesThenDiagonalsCountEveryPair() throws Exception {
        open(smallPolygon(1));
        assertFullPass();
        // In type 1 the lines take the polygon's blue; in type 5, further down, no pixel is
        // exactly that blue.
        assertTrue(hasColor(view.buffer, Color.BLUE));
    }

    @Test
    public void everyPairInOrderCountsEveryPair() throws Exception {
        open(smallPolygon(2));
        assertFullPass();
    }

    @Test
    public void zigzagCountsEveryPair() throws Exception {
        open(smallPolygon(3));
        assertFullPass();
    }

    @Test
    public void randomColourLinesCountEveryPair() throws Exception {
        open(smallPolygon(5));
        assertFullPass();
        assertFalse(hasColor(view.buffer, Color.BLUE));
    }

    @Test
    public void tilesAreFilledWithColours() throws Exception {
        open(smallPolygon(4));
        // the lines are drawn twice, before and after the fill
        awaitPass(21);
        // a 7-gon with all diagonals has C(7,4) + C(6,2) tiles, each counted once
        assertEquals(35 + 15, view.tries.coloredCount);
        // The buffer's centre must be neither the white background nor the blue line colour, so
        // the fill has reached it.
        int centre = view.buffer.getPixel(view.buffer.getWidth() / 2, view.buffer.getHeight() / 2);
        assertNotEquals(Color.WHITE, centre);
        assertNotEquals(Color.BLUE, centre);
    }

    @Test
    public void dialogButtonsRestartWithChosenType() throws Exception {
        open(smallPolygon(1));
        assertFullPass();
        // Index 0 is a placeholder so that each type number picks its own button: 1 → A, 2 → B, 3
        // → C.
        int[] buttons = {0, R.id.construction_button_A, R.id.construction_button_B, R.id.construction_button_C};
        for (int type = 3; type >= 1; type--) {
            Thread before = view.thread;
            // Zeroed before the restart so that a count left by the finished pass cannot satisfy
            // the wait in assertFullPass.
            view.polygon.processedLines = 0;
            // The dialog is opened directly, with a null view.
            activity.showConstructionDialog(null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(buttons[type]).performClick();
            assertFalse(dialog.isShowing());
            // The click must end the old thread before it returns, since isAlive is checked with
            // no join, and a new thread then runs in the chosen type.
            assertFalse(before.isAlive());
            assertNotSame(before, view.thread);
            assertEquals(type, view.drawMode);
            assertEquals(type, activity.constructionType);
            assertFullPass();
        }
    }

    @Test
    public void constructionWhileOneRunsShowsToastAndStartsNothing() throws Exception {
        open(smallPolygon(2));
        // The test expects the type 2 pass to be still running right after open, so a second start
        // is refused with the in-progress toast and the same thread stays.
        Thread running = view.thread;
        view.startConstruction();
        assertEquals(activity.getString(R.string.toast_construction_in_progress), ShadowToast.getTextOfLatestToast());
        assertSame(running, view.thread);
    }

    @Test
    public void helpDialogShowsTextAndOkClosesIt() {
        open(smallPolygon(1));
        activity.findViewById(R.id.help_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Idling lets the dialog lay out, so the title and text have sizes to check.
        shadowOf(getMainLooper()).idle();
        TextView title = dialog.findViewById(android.R.id.title);
        assertTrue(title.isShown());
        assertEquals("HELP", title.getText().toString());
        // The help text is taken as the first child of the OK button's parent.
        TextView text = (TextView) ((android.view.ViewGroup) dialog.findViewById(R.id.dialogOKButton).getParent()).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("Construct"));
        // A TextView at least as tall as its text layout shows every line, with none cut off.
        assertTrue("the whole text shows", text.getHeight() >= text.getLayout().getHeight());
        dialog.findViewById(R.id.dialogOKButton).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pauseStopsDrawingThread() {
        open(smallPolygon(1));
        assertTrue(view.thread.isAlive());
        // Pausing must end the thread before the click returns, as no join comes before the check.
        activity.findViewById(R.id.pause_button).performClick();
        assertFalse(view.thread.isAlive());
    }

    @Test
    public void stopRightAfterStartEndsTheThread() throws Exception {
        open(smallPolygon(1));
        // The thread is restarted and at once told to stop through running, so a stop that arrives
        // just as the thread starts must still end it within the 5 s join.
        view.stopThread();
        view.startThread();
        view.running = false;
        view.thread.join(5000);
        assertFalse(view.thread.isAlive());
    }

    @Test
    public void backStopsDrawingThreadAndCloses() {
        open(smallPolygon(1));
        // Back ends the thread at once and finishes the activity.
        activity.findViewById(R.id.back_button).performClick();
        assertFalse(view.thread.isAlive());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingStopsAndComingBackRestartsConstruction() throws Exception {
        open(smallPolygon(1));
        Thread first = view.thread;
        controller.pause();
        assertFalse(first.isAlive());
        // Zeroed while paused so that the check after the restart counts only the new pass.
        view.polygon.processedLines = 0;
        // Restart takes the activity through stop and back to resumed; the new thread must draw
        // the same constructionPoly object.
        controller.stop().restart().start().resume();
        assertTrue(view.thread.isAlive());
        assertNotSame(first, view.thread);
        assertSame(activity.constructionPoly, view.polygon);
        assertFullPass();
    }
}
