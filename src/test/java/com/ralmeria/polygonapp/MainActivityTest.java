package com.ralmeria.polygonapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import host.ShadowHostSurfaceView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static boolean hasColor(Bitmap screen, int color) {
        for (int y = 0; y < screen.getHeight(); y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                if (screen.getPixel(x, y) == color) return true;
            }
        }
        return false;
    }

    @Test
    public void launcherStartsMainScreenThatDrawsItsPolygonsAndStopsOnDestroy() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        PolygonSurfaceView view = controller.get().findViewById(R.id.polygon_surfaceview);
        ShadowHostSurfaceView surface = Shadow.extract(view);
        int[] colors = {Color.parseColor("#52A208"), Color.parseColor("#29418C"), Color.parseColor("#FF00A4")};
        boolean drawn = false;
        for (int tries = 0; tries < 100 && !drawn; tries++) {
            Thread.sleep(100);
            Bitmap screen = surface.getScreen();
            drawn = screen != null && hasColor(screen, colors[0]) && hasColor(screen, colors[1]) && hasColor(screen, colors[2]);
        }
        assertTrue("the three polygons are drawn on the surface", drawn);
        Thread renderThread = view.renderThread;
        assertTrue(renderThread.isAlive());
        controller.pause().stop().destroy();
        renderThread.join(5000);
        assertFalse(renderThread.isAlive());
    }
}
