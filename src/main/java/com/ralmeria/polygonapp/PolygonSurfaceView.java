/*
 * Draws a set of rotating polygons, each with every line between its vertices, on a background
 * thread behind a SurfaceView. Surface callbacks start and stop the thread through startThread and
 * stopThread. Each pass of run() paints a frame into an offscreen bitmap and then copies it to the
 * surface. Touches select, drag and pinch-resize the polygons through selectPolygonAt and
 * ScaleListener. A boundary box parks any polygon dropped into it, saving its settings in
 * initialPolygons at the same index and restoring them when it is dragged out. Touch handlers on
 * the UI thread write the same polygon fields that the render loop reads each frame.
 */
package com.ralmeria.polygonapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;

/**
 * Renders polygons using a worker thread and a SurfaceView
 */
public class PolygonSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Sum of every polygon's diagonalCount for the current frame, passed to drawStats as the
     * denominator of all three counters.
     */
    int pairCount = 0;
    // hold the drawing thread
    Thread renderThread = null;
    /**
     * Stays null when the view is built in edit mode, because the constructor returns before
     * fetching it.
     */
    SurfaceHolder surfaceHolder;
    // surface dimension
    public volatile int surfaceWidth = 1;
    public volatile int surfaceHeight = 1;
    /**
     * Loop flag for run(): startThread sets it and stopThread clears it from another thread, so it
     * must be volatile for the loop to see the change.
     */
    volatile boolean running;

    /**
     * Per-frame totals summed from each polygon's counters, reset at the start of every frame.
     */
    int drawnCount = 0;
    int outsideCount = 0;
    int processedCount = 0;
    /**
     * Incremented once per loop pass, whether or not the surface was valid.
     */
    int frameCount = 0;

    /**
     * Passed to every buildVertices call, so all polygons are built in the same mode.
     */
    int shapeMode = 1;
    /**
     * This and the next two fields are only stored and returned through setN/getN, setR/getR and
     * setCf/getCf.
     */
    int maxSides = 18;
    int maxRadius = 200;
    int sizeLimit = 100;
    /**
     * Must equal polygons.length; setNumPolygons keeps the two in step and ScaleListener uses this
     * value as the index bound.
     */
    int polygonCount = 3;
    PolygonShape centerPolygon;
    PolygonShape[] polygons = new PolygonShape[3];
    /**
     * Saved settings for each slot of polygons: copyToInitial writes them when a polygon is parked
     * and copyFromInitial reads them back when it leaves the boundary.
     */
    PolygonShape[] initialPolygons = new PolygonShape[3];
    /**
     * Scratch space for nearestPolygonIndex, one entry per polygon; setNumPolygons reallocates it
     * together with the polygon arrays.
     */
    double[] distances = new double[3];
    /**
     * Running product of the detector's scale factors, clamped to 0.1 to 5.0 in onScale.
     */
    private float scaleFactor = 1.0f;
    int backgroundColor = Color.WHITE;
    /**
     * Index into polygons of the polygon that pinch and two-finger drag act on.
     */
    int selectedIndex = 0;
    private boolean selectionActive = true;
    int lineColor;
    boolean markerDrawn = false;
    // drawing tools
    Paint paint;
    /**
     * Field initializers run before the constructor body, so this cast happens even in edit mode,
     * and the hosting context has to be a MainActivity or construction throws ClassCastException.
     */
    MainActivity activity = (MainActivity) getContext();
    /**
     * Position of the first finger at ACTION_DOWN, averaged into pinchMidpoint when a second
     * finger lands.
     */
    float touchDownX = 0;
    float touchDownY = 0;
    /**
     * Created only on ACTION_POINTER_DOWN for pointer index 1; the two-finger branch of
     * ACTION_MOVE reads it and so depends on that event having come first.
     */
    Point pinchMidpoint;
    ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    /**
     * Last touch position truncated to whole pixels by selectPolygonAt.
     */
    int touchX;
    int touchY;

    // run() makes the box again from boundaryEnabled; this one serves touches before the first frame
    ClickableRect boundary = new ClickableRect(0.0f, 0.0f, 120, 300);
    /**
     * Read by run() when the thread starts, to choose between the 120 by 300 box and an empty one,
     * and on every frame to decide whether the box is drawn.
     */
    boolean boundaryEnabled = true;

    /**
     * Wraps offscreenBitmap; run() recreates both each time the thread starts, so they always
     * match the current surface size.
     */
    Canvas bufferCanvas;
    Canvas screenCanvas;
    public Bitmap offscreenBitmap;
    /**
     * Only cleared in run(); while true, onTouchEvent ignores all input.
     */
    boolean paused = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view.
     */
    final Handler handler = new Handler();
    Runnable markerRemovalRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * The controls are assigned elsewhere; selectPolygonAt checks only sizeBar for null before
     * using all five, so they are expected to be set together.
     */
    ImageButton toggleButton;
    SeekBar spinXBar, spinYBar, spinZBar, sidesBar;
    SeekBar sizeBar;

    public PolygonSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout editor has no surface or display, so setup stops here and the holder, paint
        // and polygons stay unset.
        if (this.isInEditMode()) return;
        // register our interest in hearing about changes to our surface
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);

        paint = new Paint();

        // be sure the get the focus
        setFocusable(true);

        // Starting polygons as center x, center y, vertex count, radius and color; these are the
        // slots drawn and touched.
        polygons[0] = new PolygonShape(600, 250, 14, 105, Color.parseColor("#52A208"));
        polygons[1] = new PolygonShape(200, 490, 18, 336, Color.parseColor("#29418C"));
        polygons[2] = new PolygonShape(600, 800, 14, 204, Color.parseColor("#FF00A4"));
        // Default saved settings at (100,100), (200,400) and (300,900); the color adds x*80 to the
        // packed int, so x=1 gives 0xFFFF0050.
        for (int x = 0; x < initialPolygons.length; x++) {
            initialPolygons[x] = new PolygonShape((x + 1) * 100, (x + 1) * (x + 1) * 100, 24, 200, Color.RED + x * 80);
        }
        backgroundColor = Color.parseColor("#FFEBA4");

        //Determine size of draw area
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point screenSize = new Point(); // Size in pixels
        // On older releases screenSize stays (0,0), so both surface sizes are zero until
        // surfaceChanged supplies the real ones.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(screenSize);
        }
        surfaceWidth = screenSize.x;
        surfaceHeight = screenSize.y;

        // Centered on the screen with a radius of half the screen width, and built once here with
        // 24 vertices.
        centerPolygon = new PolygonShape(surfaceWidth / 2, surfaceHeight / 2, 24, surfaceWidth / 2, Color.RED);
        centerPolygon.buildVertices(24, surfaceWidth / 2, shapeMode);
    }

    /**
     * Returns the index of the polygon whose center is closest to the touch, measured by
     * straight-line distance. The strict comparison keeps the lower index on ties. With the
     * default centers, a touch at (600,300) gives distances of 50, about 460 and 500, so it
     * returns 0.
     */
    private int nearestPolygonIndex(MotionEvent event) {
        int[] candidates = new int[polygonCount];
        int index = 0;
        for (int x = 0; x < distances.length; x++) {
            distances[x] = Math.hypot(event.getX() - polygons[x].centerX, event.getY() - polygons[x].centerY);
        }
        double min = distances[0];
        for (int x = 1; x < distances.length; x++) {
            if (distances[x] < min) {
                min = distances[x];
                index = x;
            }

        }
        return index;

    }

    /**
     * For each polygon whose center lies within radius pixels of the touch, it moves the nearest
     * polygon, which is not always the one that matched, onto the touch point. It then makes that
     * polygon the only selected one and loads its values into the seek bars. With radius 100, a
     * touch at (660,330) against a center at (600,250) gives 3600+6400=10000, which is not over
     * 10000, so it matches. When nothing is in range, the selection and positions are left as they
     * were.
     */
    private void selectPolygonAt(MotionEvent event, int radius) {

        touchX = (int) event.getX();
        touchY = (int) event.getY();
        for (int loop = 0; loop < polygons.length; loop++) {
            // Check if the event's x and y coordinates are within the radius of a polygon's center
            if (((((touchX - polygons[loop].centerX) * (touchX - polygons[loop].centerX)) + (((touchY - polygons[loop].centerY) * (touchY - polygons[loop].centerY)))) <= (radius * radius))) {
                int nearest = nearestPolygonIndex(event);
                polygons[nearest].centerX = touchX;
                polygons[nearest].centerY = touchY;
                selectedIndex = nearest;
                for (int x = 0; x < polygons.length; x++) {
                    polygons[x].selected = false;
                }
                polygons[nearest].selected = true;
                selectionActive = true;
                if (sizeBar != null) {
                    sizeBar.setProgress(polygons[nearest].radius);
                    sidesBar.setProgress(polygons[nearest].vertexCount);
                    spinXBar.setProgress(polygons[nearest].speedX);
                    spinYBar.setProgress(polygons[nearest].speedY);
                    spinZBar.setProgress(polygons[nearest].speedZ);
                }
            }
        }

    }

    /**
     * Parks the polygon as a small still hexagon of radius 40, centered horizontally in the
     * boundary and stacked down it by index: y offset is 60 + index*96, so 60, 156 and 252 for
     * indices 0 to 2. Position is overwritten, so the saved settings in initialPolygons do not
     * include it.
     */
    private void resetPolygon(int index) {
        polygons[index].vertexCount = 6;
        polygons[index].radius = 40;
        polygons[index].centerX = boundary.left + boundary.width / 2;
        polygons[index].centerY = boundary.top + (int) (polygons[index].radius * 1.5 + index * 2.4 * polygons[index].radius);
        polygons[index].speedZ = 0;
        polygons[index].speedX = 0;
        polygons[index].speedY = 0;
        polygons[index].angleY = 0;
        polygons[index].angleZ = 0;
        polygons[index].angleX = 0;
        polygons[index].parked = true;
    }

    /**
     * Restores the saved shape, color, speeds and angles and clears parked, but keeps the current
     * position, so the polygon stays where it was dragged.
     */
    private void copyFromInitial(int index) {
        polygons[index].vertexCount = initialPolygons[index].vertexCount;
        polygons[index].radius = initialPolygons[index].radius;
        polygons[index].color = initialPolygons[index].color;
        polygons[index].speedZ = initialPolygons[index].speedZ;
        polygons[index].speedX = initialPolygons[index].speedX;
        polygons[index].speedY = initialPolygons[index].speedY;
        polygons[index].angleZ = initialPolygons[index].angleZ;
        polygons[index].angleX = initialPolygons[index].angleX;
        polygons[index].angleY = initialPolygons[index].angleY;
        polygons[index].parked = false;
        polygons[index].color = initialPolygons[index].color;
    }

    /**
     * Saves shape, color, speeds and angles for later restoring; it leaves parked and the position
     * alone.
     */
    private void copyToInitial(int index) {
        initialPolygons[index].vertexCount = polygons[index].vertexCount;
        initialPolygons[index].color = polygons[index].color;
        initialPolygons[index].radius = polygons[index].radius;
        initialPolygons[index].speedX = polygons[index].speedX;
        initialPolygons[index].speedY = polygons[index].speedY;
        initialPolygons[index].speedZ = polygons[index].speedZ;
        initialPolygons[index].angleX = polygons[index].angleX;
        initialPolygons[index].angleY = polygons[index].angleY;
        initialPolygons[index].angleZ = polygons[index].angleZ;
    }

    /**
     * return true if the line segment defined by the points x1,y1 and x2,y2 intersect the screen or screen context
     */
    public boolean intersects(int x1, int y1, int x2, int y2, int mode) {
        boolean bCross = false;
        boolean intersectTop = false;
        boolean intersectBottom = false;
        boolean intersectLeft = false;
        boolean intersectRight = false;
        switch (mode) {
            case 2:
                // the line through both points must cross one of the screen edges
                if ((x2 != x1) && (y2 != y1)) {
                    float slope = (float) (y2 - y1) / (float) (x2 - x1);
                    if ((x1 + (-y1 / slope)) >= 0 && (x1 + (-y1 / slope)) <= surfaceWidth) {
                        intersectTop = true;
                    }
                    if ((x1 + ((surfaceHeight - y1) / slope)) >= 0 && (x1 + ((surfaceHeight - y1) / slope)) <= surfaceWidth) {
                        intersectBottom = true;
                    }
                    if ((y1 + (-slope * x1)) >= 0 && (y1 + (-slope * x1)) <= surfaceHeight) {
                        intersectLeft = true;
                    }
                    if ((y1 + (slope * (surfaceWidth - x1))) >= 0 &&
                            ((y1 + (slope * (surfaceWidth - x1))) <= surfaceHeight)) {
                        intersectRight = true;
                    }
                    if (intersectTop || intersectBottom || intersectLeft || intersectRight) {
                        bCross = true;
                    }
                } else if (x2 == x1 && y2 != y1) {
                    // vertical line
                    if (x1 >= 0 && x1 <= surfaceWidth) {
                        bCross = true;
                    }
                } else if (y1 >= 0 && y1 <= surfaceHeight) {
                    // horizontal line
                    bCross = true;
                }
                break;
            default:
        }
        return bCross;
    }

    /**
     * Builds three counter lines from string resources and right-aligns each at the surface's
     * right edge. Each line's baseline is the sum of the text heights above it plus its own, so
     * they stack downward from the top. Off-screen arrows are drawn last, over the labels.
     */
    public void drawStats(int drawnCount, int outsideCount, int processedCount, int diagonalCount, Canvas canvas) {
        if (canvas == null) {
            return;
        }
        int color = backgroundColor;
        int shadow = darkenColor(color);
        String strProcessedCount = getContext().getString(R.string.lines_processed) + processedCount + "/" + diagonalCount;
        String strOutsideCount = getContext().getString(R.string.outside_screen) + outsideCount + "/" + diagonalCount;
        String strPlotted = getContext().getString(R.string.lines_drawn) + drawnCount + "/" + diagonalCount;
        int textSize = (int) getResources().getDimension(R.dimen.drawn_text_size);
        Paint stringPainter = new Paint();
        stringPainter.setTextSize(textSize);
        int widthProcessedCount = (int) stringPainter.measureText(strProcessedCount);
        int widthOutsideCount = (int) stringPainter.measureText(strOutsideCount);
        int widthPlotted = (int) stringPainter.measureText(strPlotted);
        Rect boundsProcessed = new Rect();
        Rect boundsOutside = new Rect();
        Rect boundsPlotted = new Rect();
        stringPainter.getTextBounds(strProcessedCount, 0, strProcessedCount.length(), boundsProcessed);
        stringPainter.getTextBounds(strOutsideCount, 0, strOutsideCount.length(), boundsOutside);
        stringPainter.getTextBounds(strPlotted, 0, strPlotted.length(), boundsPlotted);
        // Keeps the background's RGB and sets alpha to 0xD1 for a mostly opaque box behind each
        // label; shadow, the darkened color, is the text color in drawLabel.
        color = (color & 0x00FFFFFF) | 0xD1000000;
        drawLabel(surfaceWidth - widthProcessedCount, boundsProcessed.height(), strProcessedCount, shadow, color, textSize, canvas);
        drawLabel(surfaceWidth - widthPlotted, boundsPlotted.height() + boundsProcessed.height(), strPlotted, shadow, color, textSize, canvas);
        drawLabel(surfaceWidth - widthOutsideCount, boundsOutside.height() + boundsPlotted.height() + boundsProcessed.height(), strOutsideCount, shadow, color, textSize, canvas);
        drawOffscreenArrows(canvas);
    }

    /**
     * For each polygon whose center lies outside the surface, it draws a downward triangle at the
     * screen center, pushes it down by surfaceWidth/2 - 50, then rotates it about the center. The
     * triangle therefore sits on a ring around the center and points at the polygon. The fill uses
     * the darkened background and the outline uses the polygon's color.
     */
    public void drawOffscreenArrows(Canvas canvas) {
        Matrix scale = new Matrix();
        scale.setScale(2, 2);
        Path directionPath;
        Path directionBordersPath;
        for (PolygonShape curr : polygons) {
            if (curr.centerX > surfaceWidth || curr.centerY > surfaceHeight || curr.centerX < 0 || curr.centerY < 0) {
                directionPath = new Path();
                directionPath.moveTo(surfaceWidth / 2 - 40, surfaceHeight / 2);
                directionPath.lineTo(surfaceWidth / 2 + 40, surfaceHeight / 2);
                directionPath.lineTo(surfaceWidth / 2, surfaceHeight / 2 + 50);
                directionPath.close();
                directionBordersPath = new Path();
                directionBordersPath.moveTo(surfaceWidth / 2 - 40, surfaceHeight / 2);
                directionBordersPath.lineTo(surfaceWidth / 2 + 40, surfaceHeight / 2);
                directionBordersPath.lineTo(surfaceWidth / 2, surfaceHeight / 2 + 50);
                directionBordersPath.close();
                Matrix translate = new Matrix();
                translate.setTranslate(0, (surfaceWidth / 2) - 50);
                directionPath.transform(translate);
                directionBordersPath.transform(translate);
                // point the arrow towards the off-screen polygon
                Matrix rotate = new Matrix();
                // The minus 90 degrees turns the triangle's downward tip onto the direction to the
                // polygon: a polygon straight to the right gives atan2 = 0 and a rotation of -90
                // degrees, which maps the tip (0,1) to (1,0).
                rotate.setRotate((float) (Math.toDegrees(
                        Math.atan2(curr.centerY - (surfaceHeight / 2), curr.centerX - (surfaceWidth / 2)) - Math.PI / 2))
                        , surfaceWidth / 2, surfaceHeight / 2);
                directionPath.transform(rotate);
                directionBordersPath.transform(rotate);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(darkenColor(backgroundColor));
                canvas.drawPath(directionPath, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(curr.color);
                canvas.drawPath(directionBordersPath, paint);
            }
        }


    }

    /**
     * Draws a filled disk in color with a smaller disk in innerColor on top, leaving a 4 pixel
     * ring; nothing is drawn unless drawn is true.
     */
    public void drawMarker(boolean drawn, int x, int y, int radius, int color, int innerColor, Canvas canvas) {
        if (canvas == null) {
            Log.e("drawMarker", "canvas passed to drawMarker is null");
            return;
        }
        if (drawn) {
            Paint p = new Paint();
            p.setColor(color);
            canvas.drawCircle(x, y, radius, p);
            p.setColor(innerColor);
            canvas.drawCircle(x, y, radius - 4, p);
            markerDrawn = true;
        }
    }

    public int getCf() {
        return sizeLimit;
    }

    public int getN() {
        return maxSides;
    }

    public int getR() {
        return maxRadius;
    }

    /**
     * Vertex screen coordinates are offsets from the polygon's center and are shifted by it before
     * testing and drawing. The counters only grow here, so the caller has to zero drawnLines and
     * skippedLines before each call, as run() does on every frame. For 14 vertices mode 2 tests
     * 14*13/2 = 91 pairs.
     */
    public void drawPolygonEdges(Canvas canvas, int mode, PolygonShape pg) {

        if (canvas == null || pg == null || pg.points == null) {
            return;
        }
        int x1;
        int y1;
        int x2;
        int y2;
        int originX = pg.centerX;
        int originY = pg.centerY;
        Paint p = new Paint();
        p.setStrokeWidth(2);
        p.setAntiAlias(true);
        p.setColor(pg.color);
        //Just draw edges
        for (int x = 0; x < pg.points.length - 1; x++) {
            //Draw Vertices
            if (x < pg.points.length - 1) {
                x1 = pg.points[x].screenX + originX;
                y1 = pg.points[x].screenY + originY;
                x2 = pg.points[x + 1].screenX + originX;
                y2 = pg.points[x + 1].screenY + originY;
                if (intersects(x1, y1, x2, y2, 2)) {
                    canvas.drawLine(pg.points[x].screenX + originX, pg.points[x].screenY + originY, pg.points[x + 1].screenX + originX, pg.points[x + 1].screenY + originY, p);
                }
            }
        }
        // Tests every unordered pair i<j once and counts each as drawn or skipped.
        if (mode == 2) {
            for (int x = 0; x < pg.points.length - 1; x++) {
                int y = x + 1;
                while (y < pg.points.length) {
                    if (intersects(pg.points[x].screenX + originX, pg.points[x].screenY + originY, pg.points[y].screenX + originX, pg.points[y].screenY + originY, 2)) {
                        canvas.drawLine(pg.points[x].screenX + originX, pg.points[x].screenY + originY, pg.points[y].screenX + originX, pg.points[y].screenY + originY, p);
                        pg.drawnLines += 1;
                    } else {
                        pg.skippedLines += 1;
                    }
                    y++;
                }
            }
        }
        // Same pairs as mode 2, but the visibility test uses the points' x and y fields while the
        // drawing still uses screenX and screenY.
        if (mode == 1) {
            int y;
            for (int x = 0; x < pg.points.length - 1; x++) {
                y = x + 1;
                while (y < pg.points.length) {
                    if (intersects(pg.points[x].x + originX, pg.points[x].y + originY, pg.points[y].x + originX, pg.points[y].y + originY, 2)) {
                        canvas.drawLine(pg.points[x].screenX + originX, pg.points[x].screenY + originY, pg.points[y].screenX + originX, pg.points[y].screenY + originY, p);
                        pg.drawnLines += 1;
                    } else {
                        pg.skippedLines += 1;
                    }
                    y++;
                }
            }
        }
        // Every pair tested above lands in exactly one counter (drawnLines for drawn, skippedLines for
        // rejected), so this sum is the number of pairs examined this call.
        pg.processedLines = pg.drawnLines + pg.skippedLines;
    }

    /**
     * The first set of bounds is replaced by getTextBounds. The box is then rebuilt to span the
     * text width and to rise from the baseline y by the text height, so descenders hang below it.
     * The box is painted first so the text sits on top.
     */
    public void drawLabel(int x, int y, String label, int foregroundColor, int backgroundColor, int textSize, Canvas canvas) {
        Rect bounds = new Rect();
        bounds.set(x, y, 1, 1);
        Paint textPainter = new Paint();
        textPainter.setStrokeWidth(2);
        textPainter.setTextSize(textSize);
        textPainter.getTextBounds(label, 0, label.length(), bounds);
        int w = bounds.width();
        bounds.set(x, y - bounds.height(), w + x, y);
        textPainter.setColor(backgroundColor);
        canvas.drawRect(bounds, textPainter);
        textPainter.setColor(foregroundColor);
        canvas.drawText(label, x, y, textPainter);
    }

    /**
     * Returns a contrasting brightness, not always a darker one: an HSV value above 0.5 becomes
     * 0.2 and any other becomes 0.8, with hue and saturation kept. The default background #FFEBA4
     * has value 1.0, so it comes back as a dark version of the same hue. The result is fully
     * opaque.
     */
    public int darkenColor(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        float[] hsv = new float[3];
        Color.RGBToHSV(r, g, b, hsv);
        if (hsv[2] > 0.5) {
            hsv[2] = 0.2f;
        } else {
            hsv[2] = 0.8f;
        }
        return Color.HSVToColor(hsv);
    }

    // stop the rendering thread and wait for it to finish
    public void stopThread() {
        // Clearing the flag ends the loop after the current frame, and join blocks the caller
        // until then. renderThread must have been started first. An interrupt ends the wait early
        // and is swallowed.
        running = false;
        try {
            renderThread.join();
        } catch (InterruptedException e) {
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on every event, paused or not, keeps this view receiving the rest of each
        // gesture.
        if (paused == false) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // The post is cancelled by the very next call, so this case leaves nothing
                    // queued.
                    handler.postDelayed(markerRemovalRunnable, 500);
                    handler.removeCallbacks(markerRemovalRunnable);
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    selectPolygonAt(event, 100);
                    // Pinch scaling is only fed while the selected polygon's center is outside the
                    // boundary, so parked polygons cannot be resized.
                    if (selectionActive && !(boundary.containsPoint(polygons[selectedIndex]))) {
                        scaleDetector.onTouchEvent(event);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    handler.removeCallbacks(markerRemovalRunnable);
                    // Each move runs selection again, so a finger within 100 pixels of any center
                    // keeps pulling the nearest polygon onto it, which is how single-finger
                    // dragging works.
                    selectPolygonAt(event, 100);
                    if (selectionActive) {

                        if (!(boundary.containsPoint(polygons[selectedIndex]))) {
                            scaleDetector.onTouchEvent(event);
                        }
                        // two fingers drag the selected polygon
                        if (event.getPointerCount() == 2) {
                            // Moves the polygon by pointer 0's travel since the last stored point,
                            // then stores pointer 0's position as the new reference.
                            float deltaX = event.getX() - pinchMidpoint.x;
                            float deltaY = event.getY() - pinchMidpoint.y;
                            polygons[selectedIndex].centerX += deltaX;
                            polygons[selectedIndex].centerY += deltaY;
                            pinchMidpoint.x = (int) event.getX();
                            pinchMidpoint.y = (int) event.getY();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(markerRemovalRunnable);
                    activity.hideAllMenus();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN: {
                    if (event.getActionIndex() == 1) {
                        // getX() without an index reads pointer 0, so this averages the first
                        // finger's current and down positions, not the two fingers.
                        pinchMidpoint = new Point((int) ((event.getX() + touchDownX) / 2), (int) ((event.getY() + touchDownY) / 2));
                    }
                    break;
                }

            }

        }

        return true;

    }

    /**
     * A new Thread is made on every call, so each start runs run() from the beginning, including
     * rebuilding the bitmap and the boundary.
     */
    public void startThread() {
        running = true;
        renderThread = new Thread(this);
        renderThread.start();
    }

    /**
     * render loop of the drawing thread
     */
    @Override
    public void run() {
        // Sets up the bitmap and geometry once, then repeats frames until running is cleared.
        // While the surface is invalid the loop keeps going without drawing.
        if (initialPolygons == null) return;

        paused = false;
        // Sized from surfaceWidth and surfaceHeight at thread start; a size change takes effect
        // only through surfaceChanged restarting the thread. createBitmap throws on a zero width
        // or height.
        offscreenBitmap = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(offscreenBitmap);
        for (PolygonShape curr : polygons) {
            curr.buildVertices(curr.vertexCount, curr.radius, shapeMode);
            curr.rotateAll(curr.angleX, curr.angleY, curr.angleZ);
            // Number of vertex pairs, n(n-1)/2: 14 vertices give 91 and 18 give 153.
            curr.diagonalCount = (curr.vertexCount * (curr.vertexCount - 1)) / 2;
        }
        for (int i = 0; i < initialPolygons.length; i++) {
            // The saved slots get vertices built with the live polygons' counts and radii.
            initialPolygons[i].buildVertices(polygons[i].vertexCount, polygons[i].radius, shapeMode);
        }

        if (boundaryEnabled) {
            boundary = new ClickableRect(0.0f, 0.0f, 120, 300);
        } else {
            boundary = new ClickableRect(0.0f, 0.0f, 0, 0);
        }

        while (running) {
            frameCount++;
            Message msg = new Message();
            if (surfaceHolder.getSurface().isValid()) {
                bufferCanvas.drawColor(backgroundColor);

                if (boundaryEnabled) {
                    boundary.draw(bufferCanvas);
                }
                paint.setColor(Color.GREEN);
                paint.setStrokeWidth(2);
                paint.setAntiAlias(true);
                drawnCount = 0;
                outsideCount = 0;
                processedCount = 0;
                pairCount = 0;
                for (int x = 0; x < polygons.length; x++) {
                    polygons[x].drawnLines = 0;
                    polygons[x].skippedLines = 0;
                    polygons[x].processedLines = 0;
                    // parked is set by resetPolygon and cleared by copyFromInitial, so it
                    // records whether a polygon currently holds the parked values. A selected
                    // polygon dropped into the boundary saves its settings first; one dragged back
                    // out restores them.
                    if (polygons[x].selected) {
                        if ((boundary.containsPoint(polygons[x]))) {
                            //Polygon shapes in bounds = initial
                            if (polygons[x].parked) {
                                resetPolygon(x);
                            } else {
                                copyToInitial(x);
                                resetPolygon(x);
                                polygons[x].diagonalCount = (polygons[x].vertexCount * (polygons[x].vertexCount - 1)) / 2;
                                polygons[x].buildVertices(polygons[x].vertexCount, polygons[x].radius, shapeMode);
                                polygons[x].rotateAll(polygons[x].angleX, polygons[x].angleY, polygons[x].angleZ);
                            }

                        } else {
                            if (polygons[x].parked) {
                                copyFromInitial(x);
                                polygons[x].diagonalCount = (polygons[x].vertexCount * (polygons[x].vertexCount - 1)) / 2;
                                polygons[x].buildVertices(polygons[x].vertexCount, polygons[x].radius, shapeMode);
                                polygons[x].rotateAll(polygons[x].angleX, polygons[x].angleY, polygons[x].angleZ);
                            } else {
                                polygons[x].diagonalCount = (polygons[x].vertexCount * (polygons[x].vertexCount - 1)) / 2;
                            }
                        }
                    } else {
                        // An unselected polygon sitting in the box that is not parked is sent to
                        // the screen center, and an unselected parked one outside the box is
                        // pulled back to its parked spot.
                        if (boundary.containsPoint(polygons[x])) {
                            if (!polygons[x].parked) {
                                polygons[x].centerX = (surfaceWidth / 2);
                                polygons[x].centerY = (surfaceHeight / 2);
                            }
                        } else if (polygons[x].parked) {
                            resetPolygon(x);
                        }

                    }
                    if (polygons[x].needsRebuild(polygons[x].radiusChange, polygons[x].sidesChange)) {
                        // the shape was resized, so its vertices have to be rebuilt
                        polygons[x].buildVertices(polygons[x].vertexCount, polygons[x].radius, shapeMode);
                    }
                    if (polygons[x].hasChange(polygons[x].speedX, polygons[x].speedY, polygons[x].speedZ, polygons[x].radiusChange, polygons[x].sidesChange)) {
                        // rotate all vertices again after a change
                        polygons[x].rotateAll(polygons[x].angleX, polygons[x].angleY, polygons[x].angleZ);
                        // Clearing both deltas here marks the resize as handled, so it rebuilds
                        // once; they stay set until hasChange returns true.
                        polygons[x].radiusChange = 0;
                        polygons[x].sidesChange = 0;
                    }
                    drawPolygonEdges(bufferCanvas, 2, polygons[x]);
                    drawnCount += polygons[x].drawnLines;
                    outsideCount += polygons[x].skippedLines;
                    processedCount += polygons[x].processedLines;
                    pairCount += polygons[x].diagonalCount;
                    drawMarker(polygons[x].selected, polygons[x].centerX, polygons[x].centerY, 10, Color.RED, Color.YELLOW, bufferCanvas);
                    // Angles advance by one speed step per frame. Java's % keeps the sign, so
                    // 350+20 becomes 10 while -350-20 becomes -10, leaving negative angles in
                    // (-360, 0].
                    polygons[x].angleX += polygons[x].speedX;
                    polygons[x].angleY += polygons[x].speedY;
                    polygons[x].angleZ += polygons[x].speedZ;
                    polygons[x].angleX = polygons[x].angleX % 360;
                    polygons[x].angleY = polygons[x].angleY % 360;
                    polygons[x].angleZ = polygons[x].angleZ % 360;
                }
                drawStats(this.drawnCount, outsideCount, processedCount, pairCount, bufferCanvas);
                // The finished frame is copied in one drawBitmap, so the surface never shows a
                // half-drawn frame.
                screenCanvas = surfaceHolder.lockCanvas();
                screenCanvas.drawBitmap(offscreenBitmap, 0, 0, paint);
                surfaceHolder.unlockCanvasAndPost(screenCanvas);
            }
        }
        // After the loop ends, the buffer is repainted with the polygons outside the box but is
        // not posted to the surface.
        bufferCanvas.drawColor(backgroundColor);
        for (int x = 0; x < polygons.length; x++) {
            if (!boundary.containsPoint(polygons[x])) {
                drawPolygonEdges(bufferCanvas, 2, polygons[x]);
            }
        }
    }

    public void setCf(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    public void setN(int maxSides) {
        this.maxSides = maxSides;
    }

    public void setNumPolygons(int numPolygons) {
        // The render loop builds the polygons' vertices when it starts, so a running loop is
        // stopped before the arrays change and started again after.
        boolean wasRunning = running;
        if (wasRunning) stopThread();
        polygonCount = numPolygons;
        // every polygon is new, so the selection starts again from the first one
        selectedIndex = 0;
        polygons = new PolygonShape[polygonCount];
        initialPolygons = new PolygonShape[polygonCount];
        distances = new double[numPolygons];
        for (int x = 0; x < initialPolygons.length; x++) {
            // Replacement polygons use 16 vertices and radius 200; index x is placed at
            // ((x+1)*100, (x+1)^2*100), so index 3 lands at (400,1600).
            initialPolygons[x] = new PolygonShape((x + 1) * 100, (x + 1) * (x + 1) * 100, 16, 200, Color.RED + x * 80);
        }
        for (int x = 0; x < polygons.length; x++) {
            polygons[x] = new PolygonShape((x + 1) * 100, (x + 1) * (x + 1) * 100, 16, 200, Color.RED + x * 80);
        }
        if (wasRunning) startThread();
    }

    public void setR(int maxRadius) {

        this.maxRadius = maxRadius;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // The old thread is stopped before the size changes, so run() never draws into a bitmap of
        // the old size while the new size is set.
        if (renderThread != null && renderThread.isAlive()) {
            stopThread();
        }
        surfaceWidth = w;
        surfaceHeight = h;
        // This is the only place the thread starts on a new surface; SurfaceHolder calls
        // surfaceChanged at least once after surfaceCreated.
        startThread();
    }

    // Method called before the holder is destroyed
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Joins the render thread before returning, so no more frames are locked on a surface that
        // is going away.
        stopThread();
    }

    /**
     * All drawing goes through the holder on the render thread, so the view's own draw pass adds
     * nothing.
     */
    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    // pinching grows or shrinks the selected polygon
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
            // Guards the index against polygonCount, which setNumPolygons keeps equal to the array
            // length.
            if (selectedIndex < polygonCount && selectedIndex >= 0) {
                if (detector.getCurrentSpan() > detector.getPreviousSpan()) {
                    // The radius changes by a fixed 10 per callback whatever the scale factor.
                    // Shrinking stops once the radius is 100 or less, so 105 becomes 95 and then
                    // stays. An unchanged span changes nothing. radiusChange records the direction as
                    // +10 or -10.
                    polygons[selectedIndex].radius += 10;
                    polygons[selectedIndex].radiusChange = 10;
                } else if (detector.getCurrentSpan() < detector.getPreviousSpan() && polygons[selectedIndex].radius > 100) {
                    polygons[selectedIndex].radius -= 10;
                    polygons[selectedIndex].radiusChange = -10;
                }
            }
            // Returning true tells the detector the event was used, so the next getScaleFactor is
            // measured from this span.
            return true;
        }
    }
}
