package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * README's start command (mvn test -Dtest=StartApp; not in the default test run): starts the
 * manifest's launcher activity by the launcher intent inside Robolectric, lets the surface draw,
 * then writes a PNG of the whole screen, the surface's content in place, to target/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(getMainLooper()).idle();
        Thread.sleep(2000);
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screenshot(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
    }

    /** The window's views, with each SurfaceView's content drawn in its place. */
    public static Bitmap screenshot(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        drawSurfaces(root, canvas);
        // a surface shows through its window, so the window's background stays behind it
        Drawable background = root.getBackground();
        root.setBackground(null);
        root.draw(canvas);
        root.setBackground(background);
        return screen;
    }

    private static void drawSurfaces(View view, Canvas canvas) {
        if (view instanceof SurfaceView) {
            Bitmap surface = ((ShadowHostSurfaceView) Shadow.extract(view)).getScreen();
            int[] at = new int[2];
            view.getLocationInWindow(at);
            if (surface != null) canvas.drawBitmap(surface, at[0], at[1], null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                drawSurfaces(((ViewGroup) view).getChildAt(i), canvas);
            }
        }
    }
}
