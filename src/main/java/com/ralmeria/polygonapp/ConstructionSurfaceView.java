/*
 * Draws a regular polygon and the segments joining its vertices into an off-screen bitmap on a
 * worker thread, posting frames to a SurfaceView as it goes; one mode also flood-fills the regions
 * those segments enclose. construct picks a drawing order from drawMode. For each segment it tests
 * visibility with isSegmentVisible, draws into buffer through bufferCanvas, updates the polygon's
 * drawn, skipped and processed counters, overlays them with drawStats and copies buffer to a
 * locked surface canvas. The volatile running flag is the one stop signal: startThread and
 * startConstruction set it, stopThread clears it and joins, and the loops check it between
 * segments. surfaceChanged stops any live worker, records the new size and starts a fresh one.
 * FloodFill does scanline fills on a pixel copy and writes them back, seeded by fillSectors and
 * systematicFill from polar samples around the view center.
 */
package com.ralmeria.polygonapp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

/**
 * The view is both the SurfaceHolder callback and the Runnable its worker thread runs, so
 * lifecycle callbacks and the drawing loop share the fields below with no locking; only the size
 * fields and running are volatile.
 */
public class ConstructionSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Volatile because surfaceChanged writes the size while the worker reads it in run, construct
     * and isSegmentVisible.
     */
    private volatile int surfaceWidth =1;
    private volatile int surfaceHeight=1;

    /**
     * The same object getHolder returns; the code below uses both forms interchangeably.
     */
    private SurfaceHolder holder;
    /**
     * Has three roles: the color buffer is cleared to, the only color the fill routines treat as
     * unfilled, and the base of the translucent label boxes in drawStats. A pixel that differs
     * from it in any RGB channel acts as a wall for the fills.
     */
    int backgroundColor;
    /**
     * Drawn by run, which passes this same object to construct as its parameter;
     * setConstructionPoly replaces it.
     */
    PolygonShape polygon;
    /**
     * Read only by drawPolygon; construct sets its own stroke width of 2.
     */
    int strokeWidth=2;

    /**
     * Distance from the center to the middle of an edge, radius times cos(pi/n). With n = 24 and
     * radius 540, cos(7.5 degrees) is about 0.99144, so 535.4 truncates to 535. regionOf compares
     * against it, and it bounds the scan radius in fillSectors and systematicFill.
     */
    int apothem;

    /**
     * Shared holder of whichever surface canvas is currently locked; every lockCanvas must be
     * matched by unlockCanvasAndPost before the next lock, or the next lock cannot succeed.
     */
    Canvas lockedCanvas;
    int drawMode; // construction style passed to construct()
    /**
     * Written from the UI side by stopThread and read in every drawing loop on the worker, so it
     * has to be volatile for the stop to be seen.
     */
    volatile boolean running;
    /**
     * Made anew in each construct call around the new buffer; drawPolygon, drawStats and the loop
     * in run draw through it after that.
     */
    Canvas bufferCanvas;
    /**
     * The current worker; startThread and startConstruction replace it, and stopThread joins
     * whichever one is stored here.
     */
    Thread thread;
    /**
     * ARGB_8888 bitmap at surface size that holds all drawing; each posted frame copies it whole
     * onto the surface.
     */
    public Bitmap buffer;

    /**
     * Built with ringCount rings; systematicFill keeps its coloredCount in step with the tiles it
     * fills.
     */
    RingTries tries;

    /**
     * Ring count handed to RingTries in the constructor.
     */
    int ringCount=4;

    /**
     * Sizes everything from the display's real size, not the view's, because the view has no size
     * yet; surfaceChanged later replaces surfaceWidth and surfaceHeight with the actual surface
     * dimensions.
     */
    public ConstructionSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Registering the callback is what starts drawing: surfaceChanged launches the worker once
        // the surface has a size.
        holder= getHolder();
        holder.addCallback(this);

        setFocusable(true);
        backgroundColor= Color.parseColor("#FFEBA4");
        // Full display size, including areas the view may not cover, is only a first guess for the
        // drawing area.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getRealSize exists only from API 17; below that size stays (0, 0), and the polygon gets
        // a zero center and radius.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        }

        surfaceWidth=size.x;
        surfaceHeight=size.y;
        // Centered on the screen with 24 vertices and radius half the width, so it spans the full
        // width: 1080 wide gives center x 540 and radius 540.
        polygon=new PolygonShape(surfaceWidth/2,surfaceHeight/2,24,surfaceWidth/2,Color.RED);

        polygon.buildVertices(24,surfaceWidth/2,1);
        // Four rings sharing 500 tries give 125, 250, 375 and 500 tries per ring.
        tries = new RingTries(ringCount,500);

        // Example for n = 24 and radius 540: 540 times cos(pi/24) is 535.4, stored as 535.
        apothem= (int) (polygon.radius* Math.cos(Math.PI /polygon.vertexCount));
        Log.v("radiusIS","r="+polygon.radius);

    }

    // classifies a point by its distance against the apothem and by the parity of the vertex count
    private int regionOf(Point p)
    {
        // Every branch below assigns, so -1 is never returned.
        int region=-1;
        // Distance is taken from (0, 0), not from the polygon center: for (540, 960) rho is about
        // 1101.5.
        double rho=Math.hypot(p.x,p.y);
        // Even vertex counts give 0 or 1 and odd ones 2 or 3, the lower value when rho exceeds the
        // apothem. With n = 24 and apothem 535, (540, 960) lands in region 0.
        if(polygon.vertexCount%2==0)
        {
            if(apothem <rho)
            {
                region=0;
            }
            else
                region=1;
        }
        else
        {
            if(apothem <rho)
            {
                region=2;
            }
            else
                region=3;
        }

        return region;
    }


    /**
     * A new Random per call; alpha is fixed at 255 so segments and tiles are opaque.
     */
    public int randomColor(){
        Random rnd = new Random();
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    // checks whether the line through both points crosses the visible surface
    public boolean isSegmentVisible(int x1,int y1,int x2,int y2,int mode){

        // Any mode other than 2 falls through and reports false.
        boolean isVisible=false;
        if(mode==2) {
            // Vertical and horizontal lines are handled apart so the slope below never divides by
            // zero; two equal points count as horizontal.
            if (x2 == x1 || y2 == y1) {

                // A vertical line is visible when its x lies within [0, surfaceWidth], a
                // horizontal one when its y lies within [0, surfaceHeight], both ends inclusive.
                if(y2 != y1 && x1>=0 && x1<=surfaceWidth)
                    isVisible = true;
                else if(y2 == y1 && y1>=0 && y1<=surfaceHeight)
                    isVisible = true;
                else
                    isVisible = false;
            }
            else{
                // Float slope of the infinite line; with integer coordinates the mix of int and
                // float in the lines below is carried out in float.
                float m= (float) (y2-y1)/(x2-x1);
                // Each flag solves the line for the coordinate where it meets one border and
                // checks that coordinate lies on that border. For top, y = 0 gives x = x1 - y1/m;
                // for left, x = 0 gives y = y1 - m*x1.
                boolean intersectsTop= (((-y1/m) +x1)>=0 && ((-y1/m) +x1)<=surfaceWidth );
                boolean intersectsBottom= (((surfaceHeight -y1)/m) +x1)>=0 && (((surfaceHeight -y1)/m) +x1)<=surfaceWidth;
                boolean intersectsLeft= (((-m)*x1) +y1)>=0 && (((-m)*x1) +y1)<=surfaceHeight ;
                boolean intersectsRight=(((surfaceWidth-x1)*m)+y1)>=0 && (((surfaceWidth-x1)*m)+y1)<=surfaceHeight ;

                // Example on 1080 by 1920 with points (-10, -10) and (-20, 0): m = -1, and the
                // crossings come to -20 (top), -1940 (bottom), -20 (left) and -1100 (right). None
                // lies on its border, so the result is false. Because the line is unbounded, a
                // short segment off-screen whose extension crosses the screen still reports true.
                if(intersectsTop || intersectsBottom || intersectsLeft || intersectsRight )
                    isVisible=true;
            }
        }
        return isVisible;
    }

    /**
     * Draws three right-aligned labels stacked from the top edge into the given canvas. construct
     * passes bufferCanvas, so the labels become part of buffer and are repainted in place on each
     * update.
     */
    public void drawStats(int drawn, int skipped, int processed,int diagonalCount,Canvas myCanvas)
    {
        // Each label is a localized prefix followed by count/total, for example 12/276 lines
        // processed.
        String processedText = getContext().getString(R.string.lines_processed)+processed+"/"+diagonalCount;
        String skippedText= getContext().getString(R.string.outside_screen)+skipped+"/"+diagonalCount;
        String drawnText = getContext().getString(R.string.lines_drawn)+drawn+"/"+diagonalCount;

        Resources resources = getResources();
        final int drawnTextSize = (int)resources.getDimension(R.dimen.drawn_text_size);

        Paint paint=new Paint();
        paint.setTextSize(drawnTextSize);

        // Same hue as the background with its brightness flipped to 0.2 or 0.8, so the text stands
        // out from the label box.
        int lightColor=contrastColor(backgroundColor);

        // Widths from measureText decide the right alignment; heights from getTextBounds decide
        // the vertical stacking.
        int processedWidth = (int) (paint.measureText(processedText));
        int skippedWidth = (int) (paint.measureText(skippedText));
        int drawnWidth = (int) (paint.measureText(drawnText));
        Rect processedBounds = new Rect();
        Rect skippedBounds = new Rect();
        Rect drawnBounds = new Rect();
        paint.getTextBounds(processedText, 0, processedText.length(), processedBounds);
        paint.getTextBounds(skippedText, 0, skippedText.length(), skippedBounds);
        paint.getTextBounds(drawnText, 0, drawnText.length(), drawnBounds);

        int alpha=209;
        // Swaps the background's alpha byte for 209 (0xD1, about 82 percent) while keeping its
        // RGB, giving a translucent box behind each label.
        int toColor= alpha << 24 | (backgroundColor & 0x00FFFFFF);
        // y is a baseline: the first label sits at its own text height so its top touches the top
        // edge, and each later label adds its height. The order is processed, drawn, then skipped.
        drawLabel(surfaceWidth-processedWidth,processedBounds.height(),processedText, lightColor,toColor,drawnTextSize,myCanvas);
        drawLabel(surfaceWidth-drawnWidth,processedBounds.height()+drawnBounds.height(),drawnText, lightColor,toColor,drawnTextSize,myCanvas);
        drawLabel(surfaceWidth-skippedWidth,processedBounds.height()+drawnBounds.height()+skippedBounds.height(),skippedText, lightColor,toColor,drawnTextSize,myCanvas);
    }


    /**
     * Resets the counters and gives buffer a fresh background-filled bitmap, then draws in the
     * order chosen by type; offsetX and offsetY shift every vertex, and run passes the surface
     * center. Types 1 and 5 draw edges, then chords grouped by step q; 5 uses a random color per
     * segment. Type 2 visits every pair j < k in row order, type 3 zigzags, and type 4 draws
     * through drawPolygon and then fills. Any other value leaves the cleared background. Clearing
     * running ends the loops between segments, leaving a partial drawing.
     */
    public void construct(int offsetX,int offsetY, int type,PolygonShape polygon) {


            // Stroke width here is fixed at 2, independent of the strokeWidth field.
            Paint myPaint = new Paint();
            myPaint.setStrokeWidth(2);
            myPaint.setAntiAlias(true);
            myPaint.setColor(polygon.color);

            // Counters restart so the stats describe only this call.
            polygon.drawnLines=0;
            polygon.skippedLines=0;
            polygon.processedLines=0;
            // This counts vertex pairs, edges included: n = 24 gives 24*23/2 = 276. drawnLines counts
            // drawn lines and skippedLines skipped ones; processedLines is their sum, so it reaches
            // diagonalCount when a full pass completes.
            polygon.diagonalCount=polygon.vertexCount * (polygon.vertexCount -1)/2;

            // A new bitmap on every call discards earlier drawing and follows the current surface
            // size.
            buffer=Bitmap.createBitmap(surfaceWidth,surfaceHeight, Bitmap.Config.ARGB_8888);
            bufferCanvas= new Canvas(buffer);
            bufferCanvas.drawColor(backgroundColor);

            // lockCanvas(null) locks the whole surface and may return null when it is not ready,
            // hence the check before drawing.
            lockedCanvas = getHolder().lockCanvas(null);
            if (lockedCanvas != null) {
                lockedCanvas.drawBitmap(buffer,0f,0f,myPaint);//draw background
            }
            holder.unlockCanvasAndPost(lockedCanvas);

            // Edges are drawn onto one locked canvas that is posted only after the loop, so all
            // edges show up in a single frame.
            if (type == 1) {

                lockedCanvas = holder.lockCanvas(null);

                // For j below n-1 the edge runs j to j+1, and the last j closes n-1 to 0, giving n
                // edges.
                for (int j = 0; j < polygon.points.length; j++) {

                    if (running) {
                        if (j < polygon.points.length - 1) {

                            boolean isVisible = isSegmentVisible(polygon.points[j].x + offsetX, polygon.points[j].y + offsetY, polygon.points[j + 1].x + offsetX, polygon.points[j + 1].y + offsetY, 2);

                            if (isVisible) {
                                bufferCanvas.drawLine(polygon.points[j].x + offsetX, polygon.points[j].y + offsetY, polygon.points[j + 1].x + offsetX, polygon.points[j + 1].y + offsetY, myPaint);
                                polygon.drawnLines++;
                            } else
                                polygon.skippedLines++;
                            polygon.processedLines =  polygon.drawnLines+polygon.skippedLines;
                            drawStats(polygon.drawnLines,polygon.skippedLines,polygon.processedLines,polygon.diagonalCount,bufferCanvas);
                            lockedCanvas.drawBitmap(buffer,0f,0f,myPaint);

                        }
                    }
                    if(running) {
                        if (j == polygon.points.length - 1) {
                            boolean isVisible = isSegmentVisible(polygon.points[j].x + offsetX, polygon.points[j].y + offsetY, polygon.points[0].x + offsetX, polygon.points[0].y + offsetY, 2);

                            if (isVisible) {
                                bufferCanvas.drawLine(polygon.points[j].x + offsetX, polygon.points[j].y + offsetY, polygon.points[0].x + offsetX, polygon.points[0].y + offsetY, myPaint);
                                polygon.drawnLines++;
                            } else
                                polygon.skippedLines++;

                            polygon.processedLines =  polygon.drawnLines+polygon.skippedLines;
                            drawStats(polygon.drawnLines,polygon.skippedLines,polygon.processedLines,polygon.diagonalCount,bufferCanvas);
                            lockedCanvas.drawBitmap(buffer,0f,0f,myPaint);
                        }
                    }
                }
                holder.unlockCanvasAndPost(lockedCanvas);

                // For odd n, steps q = 2 .. (n-1)/2 each give n distinct chords. For n = 7,
                // (7+2)/2 is 4, so q is 2 and 3: 14 chords plus 7 edges make 21, which is 7*6/2.
                if (polygon.points.length % 2 != 0) {
                    for (int q = 2; q <(polygon.points.length+2)/2; q++) {

                        // A cleared running ends this pass at once, but the outer q loop still
                        // runs its remaining passes without drawing.
                        for(int j=0;j<polygon.points.length && running;j++ ){

                            boolean isVisible = isSegmentVisible(polygon.points[j].x + offsetX, polygon.points[j].y + offsetY, polygon.points[(j + q) % polygon.points.length].x + offsetX, polygon.points[(j + q) % polygon.points.length].y + offsetY,2);

                            // Called before each chord with whether that chord will be drawn.
                            polygon.busyWait(isVisible,polygon.pauseLaps);

                            // The surface is locked only for visible chords and unlocked under the
                            // same test below, so a skipped chord posts no frame.
                            if (isVisible) {
                                lockedCanvas = holder.lockCanvas(null);
                            }
                            if (j <=polygon.points.length-1) {
                                if (isVisible) {

                                    bufferCanvas.drawLine(polygon.points[j].x + offsetX, polygon.points[j].y + offsetY, polygon.points[(j + q) % polygon.points.length].x + offsetX, polygon.points[(j + q) % polygon.points.length].y + offsetY,myPaint);
                                    polygon.drawnLines++;
                                } else
                                    polygon.skippedLines++;

                                polygon.processedLines =  polygon.drawnLines+polygon.skippedLines;
                                drawStats(polygon.drawnLines,polygon.skippedLines,polygon.processedLines,polygon.diagonalCount,bufferCanvas);
                            }
                            if (isVisible) {
                                lockedCanvas.drawBitmap(buffer, 0f, 0f, myPaint);
                                holder.unlockCanvasAndPost(lockedCanvas);
                            }

                        }
                    }
                }
                else {
                    // For even n, steps q run from 2 to n/2. Step n/2 joins opposite vertices, and
                    // j to j+n/2 is the same chord as j+n/2 to j, so that step needs only j < n/2.
                    for (int q = 2; q < (polygon.points.length/2)+1; q++) {

                        if(q!=polygon.points.length/2) {
                            for (int j = 0; j < polygon.points.length && running; j++) {

                                boolean isVisible = isSegmentVisible(polygon.points[j].x + offsetX, polygon.points[j].y + offsetY, polygon.points[(j + q) % polygon.points.length].x + offsetX, polygon.points[(j + q) % polygon.points.length].y + offsetY, 2);
                                polygon.busyWait(isVisible,polygon.pauseLaps);

                                if (isVisible) {
                                    lockedCanvas = holder.lockCanvas(null);

                                }
                                if (j <= polygon.points.length - 1) {

                                    if (isVisible) {
                                        bufferCanvas.drawLine(polygon.points[j].x + offsetX, polygon.points[j].y + offsetY, polygon.points[(j + q) % polygon.points.length].x + offsetX, polygon.points[(j + q) % polygon.points.length].y + offsetY, myPaint);
                                        polygon.drawnLines++;
                                    } else
                                        polygon.skippedLines++;
                                    polygon.processedLines =  polygon.drawnLines+polygon.skippedLines;
                                    drawStats(polygon.drawnLines,polygon.skippedLines,polygon.processedLines,polygon.diagonalCount,bufferCanvas);
                                }
                                if (isVisible) {
                                    lockedCanvas.drawBitmap(buffer, 0f, 0f, myPaint);
                                    holder.unlockCanvasAndPost(lockedCanvas);
                                }
                            }
                        }
                        else{
                            // Example for n = 24: steps 2..11 give 10*24 = 240 chords, step 12
                            // gives 12 diameters, and with 24 edges the total is 276, the
                            // diagonalCount.
                            for (int j = 0; j < polygon.points.length/2 && running; j++) {

                                boolean isVisible = isSegmentVisible(polygon.points[j].x + offsetX, polygon.points[j].y + offsetY, polygon.points[(j + q) % polygon.points.length].x + offsetX, polygon.points[(j + q) % polygon.points.length].y + offsetY, 2);
                                polygon.busyWait(isVisible,polygon.pauseLaps);

                                if(isVisible){

                                    lockedCanvas = holder.lockCanvas(null);
                                    bufferCanvas.drawLine(polygon.points[j].x + offsetX, polygon.points[j].y + offsetY, polygon.points[(j + q) % polygon.points.length].x + offsetX, polygon.points[(j + q) % polygon.points.length].y + offsetY, myPaint);
                                    polygon.drawnLines++;
                                }
                                else
                                    polygon.skippedLines++;

                                polygon.processedLines =  polygon.drawnLines+polygon.skippedLines;
                                drawStats(polygon.drawnLines,polygon.skippedLines,polygon.processedLines,polygon.diagonalCount,bufferCanvas);
                                if(isVisible) {
                                    lockedCanvas.drawBitmap(buffer, 0f, 0f, myPaint);
                                    holder.unlockCanvasAndPost(lockedCanvas);
                                }
                            }
                        }
                    }
                }

            }

            // Every pair j < k in row order; for n = 4 the order is (0,1) (0,2) (0,3) (1,2) (1,3)
            // (2,3).
            if (type == 2) {

                // Only the outer loop checks running, so a stop takes effect once the current row
                // is finished.
                for (int j = 0; j < polygon.points.length && running; j++) {
                    for (int k = 0; k < polygon.points.length; k++) {
                        // k starts at 0 and skips the pairs with k <= j, so each pair is taken
                        // once.
                        if (k > j) {

                            boolean isVisible = isSegmentVisible(polygon.points[j].x + offsetX, polygon.points[j].y + offsetY, polygon.points[k].x + offsetX, polygon.points[k].y + offsetY, 2);
                            polygon.busyWait(isVisible,polygon.pauseLaps);

                            if(isVisible) {
                                lockedCanvas = holder.lockCanvas(null);
                                bufferCanvas.drawLine(polygon.points[j].x + offsetX, polygon.points[j].y + offsetY, polygon.points[k].x + offsetX, polygon.points[k].y + offsetY, myPaint);
                                polygon.drawnLines++;
                            }
                            else
                                polygon.skippedLines++;

                            polygon.processedLines =  polygon.drawnLines+polygon.skippedLines;
                            drawStats(polygon.drawnLines,polygon.skippedLines,polygon.processedLines,polygon.diagonalCount,bufferCanvas);
                            if(isVisible) {
                                lockedCanvas.drawBitmap(buffer, 0f, 0f, myPaint);
                                holder.unlockCanvasAndPost(lockedCanvas);
                            }
                        }
                    }
                }

                // One last frame is posted after the loops so the final counts show even when the
                // last segment was skipped.
                lockedCanvas= holder.lockCanvas(null);
                polygon.processedLines =  polygon.drawnLines+polygon.skippedLines;
                drawStats(polygon.drawnLines,polygon.skippedLines,polygon.processedLines,polygon.diagonalCount,bufferCanvas);
                lockedCanvas.drawBitmap(buffer, 0f, 0f, myPaint);
                holder.unlockCanvasAndPost(lockedCanvas);
            }

            // Each new segment starts at the end of the previous one, alternating between the two
            // sides of the polygon.
            if (type == 3) {

                if (polygon.points.length % 2 == 0) {

                    // Trace for n = 4. With a = 0, q = 1 gives 0-3 and 3-1, and q = 2 gives 1-2.
                    // With a = 1, q = 1 gives 1-0 and 0-2, and q = 2 gives 2-3. That covers all
                    // six pairs once each. Indices a+q-1 and a+q stay at most n-2, so only the
                    // backward index needs the modulo.
                    for (int a = 0; a < polygon.points.length / 2 && running; a++) {

                        for (int q = 1; q < polygon.points.length/2+1 && running; q++) {

                            boolean isVisibleL = isSegmentVisible(polygon.points[a + q - 1].x + offsetX, polygon.points[a + q - 1].y + offsetY, polygon.points[(a - q + polygon.points.length) % polygon.points.length].x + offsetX, polygon.points[(a - q + polygon.points.length) % polygon.points.length].y + offsetY, 2);
                            polygon.busyWait(isVisibleL,polygon.pauseLaps);

                            // Unlike type 1, each visible segment locks, draws and posts its own
                            // frame after the buffer and stats are updated.
                            if (isVisibleL) {
                                bufferCanvas.drawLine(polygon.points[a + q - 1].x + offsetX, polygon.points[a + q - 1].y + offsetY, polygon.points[(a - q + polygon.points.length) % polygon.points.length].x + offsetX, polygon.points[(a - q + polygon.points.length) % polygon.points.length].y + offsetY, myPaint);
                                polygon.drawnLines++;
                                polygon.processedLines =  polygon.drawnLines+polygon.skippedLines;
                                drawStats(polygon.drawnLines,polygon.skippedLines,polygon.processedLines,polygon.diagonalCount,bufferCanvas);
                                lockedCanvas = holder.lockCanvas(null);
                                lockedCanvas.drawBitmap(buffer, 0f, 0f, myPaint);
                                holder.unlockCanvasAndPost(lockedCanvas);
                            }
                             else
                                polygon.skippedLines++;

                            // The right-hand segment is skipped when q reaches n/2, because the
                            // left-hand one at that step already closes the sweep.
                            if (running) {
                                if (q < polygon.points.length/2) {
                                    boolean isVisibleR = isSegmentVisible(polygon.points[(a - q + polygon.points.length) % polygon.points.length].x + offsetX, polygon.points[(a - q + polygon.points.length) % polygon.points.length].y + offsetY, polygon.points[a + q].x + offsetX, polygon.points[a + q].y + offsetY, 2);
                                    polygon.busyWait(isVisibleR,polygon.pauseLaps);


                                    if (isVisibleR) {
                                        bufferCanvas.drawLine(polygon.points[(a - q + polygon.points.length) % polygon.points.length].x + offsetX, polygon.points[(a - q + polygon.points.length) % polygon.points.length].y + offsetY, polygon.points[a + q].x + offsetX, polygon.points[a + q].y + offsetY, myPaint);
                                        polygon.drawnLines++;

                                        polygon.processedLines =  polygon.drawnLines+polygon.skippedLines;
                                        drawStats(polygon.drawnLines,polygon.skippedLines,polygon.processedLines,polygon.diagonalCount,bufferCanvas);
                                        lockedCanvas = holder.lockCanvas(null);
                                        lockedCanvas.drawBitmap(buffer, 0f, 0f, myPaint);
                                        holder.unlockCanvasAndPost(lockedCanvas);
                                    }
                                     else
                                        polygon.skippedLines++;

                                }
                            }
                        }
                    }
                    lockedCanvas= holder.lockCanvas(null);
                    polygon.processedLines =  polygon.drawnLines+polygon.skippedLines;
                    drawStats(polygon.drawnLines,polygon.skippedLines,polygon.processedLines,polygon.diagonalCount,bufferCanvas);
                    lockedCanvas.drawBitmap(buffer, 0f, 0f, myPaint);
                    holder.unlockCanvasAndPost(lockedCanvas);
                }


                // Trace for n = 5, with (n-1)/2 = 2. a = 0 gives 0-4, 4-1, 1-3, 3-2; a = 1 gives
                // 1-0, 0-2, 2-4, 4-3; a = 2, with no right-hand segments, gives 2-1, 3-0. That is
                // all ten pairs once each.
                if (polygon.points.length % 2 != 0) {

                    for (int a = 0; running && a < (polygon.points.length - 1) / 2 + 1; a++) {

                        for (int q = 1; q < (polygon.points.length - 1) / 2 + 1 && running; q++) {

                            boolean isVisibleL = isSegmentVisible(polygon.points[a + q - 1].x + offsetX, polygon.points[a + q - 1].y + offsetY, polygon.points[(a - q + polygon.points.length) % polygon.points.length].x + offsetX, polygon.points[(a - q + polygon.points.length) % polygon.points.length].y + offsetY, 2);
                            polygon.busyWait(isVisibleL,polygon.pauseLaps);

                            if (isVisibleL) {
                                bufferCanvas.drawLine(polygon.points[a + q - 1].x + offsetX, polygon.points[a + q - 1].y + offsetY, polygon.points[(a - q + polygon.points.length) % polygon.points.length].x + offsetX, polygon.points[(a - q + polygon.points.length) % polygon.points.length].y + offsetY, myPaint);
                                polygon.drawnLines++;
                                polygon.processedLines =  polygon.drawnLines+polygon.skippedLines;
                                lockedCanvas = holder.lockCanvas(null);
                                drawStats(polygon.drawnLines,polygon.skippedLines,polygon.processedLines,polygon.diagonalCount,bufferCanvas);
                                lockedCanvas.drawBitmap(buffer, 0f, 0f, myPaint);
                                holder.unlockCanvasAndPost(lockedCanvas);
                            }
                           else
                                polygon.skippedLines++;

                            if(running) {
                                // In this odd branch the right-hand segment depends on a rather
                                // than q: the last a draws only left-hand segments.
                                if (a < (polygon.points.length - 1) / 2) {

                                    boolean isVisibleR = isSegmentVisible(polygon.points[(a - q + polygon.points.length) % polygon.points.length].x + offsetX, polygon.points[(a - q + polygon.points.length) % polygon.points.length].y + offsetY, polygon.points[a + q].x + offsetX, polygon.points[a + q].y + offsetY, 2);
                                    polygon.busyWait(isVisibleR,polygon.pauseLaps);

                                    if (isVisibleR) {
                                        bufferCanvas.drawLine(polygon.points[(a - q + polygon.points.length) % polygon.points.length].x + offsetX, polygon.points[(a - q + polygon.points.length) % polygon.points.length].y + offsetY, polygon.points[a + q].x + offsetX, polygon.points[a + q].y + offsetY, myPaint);
                                        polygon.drawnLines++;
                                        polygon.processedLines =  polygon.drawnLines+polygon.skippedLines;
                                        lockedCanvas = holder.lockCanvas(null);
                                        drawStats(polygon.drawnLines,polygon.skippedLines,polygon.processedLines,polygon.diagonalCount,bufferCanvas);
                                        lockedCanvas.drawBitmap(buffer, 0f, 0f, myPaint);
                                        holder.unlockCanvasAndPost(lockedCanvas);
                                    }
                                    else
                                        polygon.skippedLines++;
                                }
                            }
                        }
                    }
                    lockedCanvas= holder.lockCanvas(null);
                    polygon.processedLines =  polygon.drawnLines+polygon.skippedLines;
                    drawStats(polygon.drawnLines,polygon.skippedLines,polygon.processedLines,polygon.diagonalCount,bufferCanvas);
                    lockedCanvas.drawBitmap(buffer, 0f, 0f, myPaint);
                    holder.unlockCanvasAndPost(lockedCanvas);
                }
            }
        if(type==4){
            // Recomputes the apothem from the given polygon's radius, since the fills below read
            // the field.
            double h=polygon.radius*Math.cos(Math.PI /polygon.vertexCount);
            apothem= (int) h;

            this.polygon.buildVertices(polygon.vertexCount,polygon.radius,1);

            this.polygon.rotateAll(0,0,0);
            // drawPolygon offsets the points by centerX and centerY, so setting them to the
            // offsets places the shape where the other types put it.
            this.polygon.centerX=offsetX;
            this.polygon.centerY=offsetY;
            // Drawn without antialiasing, so every pixel is either the polygon color or still
            // exactly the background color; the zero-tolerance fill and the backgroundColor tests
            // need those exact values.
            drawPolygon(bufferCanvas,2,this.polygon,false);
            lockedCanvas= holder.lockCanvas(null);
            lockedCanvas.drawBitmap(buffer, 0f, 0f, myPaint);
            holder.unlockCanvasAndPost(lockedCanvas);


            Canvas cCanvas = new Canvas();
            Bitmap mask = Bitmap.createBitmap(buffer);
            cCanvas.drawBitmap(buffer, 0, 0,myPaint);

            fillSectors(mask);

            long startTime=System.nanoTime();

            // Fills the tiles in buffer itself out to the apothem, posting a frame per tile;
            // nanoTime differences divided by 1,000,000 give the logged milliseconds.
            systematicFill(buffer,apothem,myPaint);

            long testTime=System.nanoTime();
            Log.v("drawPolyConstr","systematic fill time duration:"+(testTime-startTime)/1000000+" ms");


            // A second, antialiased pass over the filled tiles smooths the edges, now that the
            // fill no longer needs exact colors.
            this.drawPolygon(bufferCanvas,2,this.polygon,true);
            lockedCanvas= holder.lockCanvas(null);
            lockedCanvas.drawBitmap(buffer, 0f, 0f, myPaint);
            holder.unlockCanvasAndPost(lockedCanvas);
        }

        // Same order as type 1, except each drawn segment gets a new random color.
        if (type == 5) {

            lockedCanvas = holder.lockCanvas(null);

            for (int j = 0; j < polygon.points.length; j++) {

                if (running) {
                    if (j < polygon.points.length - 1) {

                        boolean isVisible = isSegmentVisible(polygon.points[j].x + offsetX, polygon.points[j].y + offsetY, polygon.points[j + 1].x + offsetX, polygon.points[j + 1].y + offsetY, 2);

                        if (isVisible) {
                            myPaint.setColor(randomColor());
                            bufferCanvas.drawLine(polygon.points[j].x + offsetX, polygon.points[j].y + offsetY, polygon.points[j + 1].x + offsetX, polygon.points[j + 1].y + offsetY, myPaint);
                            polygon.drawnLines++;
                        } else
                            polygon.skippedLines++;
                        polygon.processedLines =  polygon.drawnLines+polygon.skippedLines;
                        drawStats(polygon.drawnLines,polygon.skippedLines,polygon.processedLines,polygon.diagonalCount,bufferCanvas);
                        lockedCanvas.drawBitmap(buffer,0f,0f,myPaint);

                    }
                }
                if(running) {
                    if (j == polygon.points.length - 1) {
                        boolean isVisible = isSegmentVisible(polygon.points[j].x + offsetX, polygon.points[j].y + offsetY, polygon.points[0].x + offsetX, polygon.points[0].y + offsetY, 2);

                        if (isVisible) {
                            myPaint.setColor(randomColor());
                            bufferCanvas.drawLine(polygon.points[j].x + offsetX, polygon.points[j].y + offsetY, polygon.points[0].x + offsetX, polygon.points[0].y + offsetY, myPaint);
                            polygon.drawnLines++;
                        } else
                            polygon.skippedLines++;

                        polygon.processedLines =  polygon.drawnLines+polygon.skippedLines;
                        drawStats(polygon.drawnLines,polygon.skippedLines,polygon.processedLines,polygon.diagonalCount,bufferCanvas);
                        lockedCanvas.drawBitmap(buffer,0f,0f,myPaint);
                    }
                }
            }
            holder.unlockCanvasAndPost(lockedCanvas);

            if (polygon.points.length % 2 != 0) {
                for (int q = 2; q <(polygon.points.length+2)/2; q++) {

                    for(int j=0;j<polygon.points.length && running;j++ ){

                        boolean isVisible = isSegmentVisible(polygon.points[j].x + offsetX, polygon.points[j].y + offsetY, polygon.points[(j + q) % polygon.points.length].x + offsetX, polygon.points[(j + q) % polygon.points.length].y + offsetY,2);

                        polygon.busyWait(isVisible,polygon.pauseLaps);

                        if (isVisible) {
                            lockedCanvas = holder.lockCanvas(null);
                        }
                        if (j <=polygon.points.length-1) {
                            if (isVisible) {
                                myPaint.setColor(randomColor());
                                bufferCanvas.drawLine(polygon.points[j].x + offsetX, polygon.points[j].y + offsetY, polygon.points[(j + q) % polygon.points.length].x + offsetX, polygon.points[(j + q) % polygon.points.length].y + offsetY,myPaint);
                                polygon.drawnLines++;                            } else
                                polygon.skippedLines++;

                            polygon.processedLines =  polygon.drawnLines+polygon.skippedLines;
                            drawStats(polygon.drawnLines,polygon.skippedLines,polygon.processedLines,polygon.diagonalCount,bufferCanvas);
                        }
                        if (isVisible) {
                            lockedCanvas.drawBitmap(buffer, 0f, 0f, myPaint);
                            holder.unlockCanvasAndPost(lockedCanvas);
                        }

                    }
                }
            }
            else {
                for (int q = 2; q < (polygon.points.length/2)+1; q++) {

                    if(q!=polygon.points.length/2) {
                        for (int j = 0; j < polygon.points.length && running; j++) {

                            boolean isVisible = isSegmentVisible(polygon.points[j].x + offsetX, polygon.points[j].y + offsetY, polygon.points[(j + q) % polygon.points.length].x + offsetX, polygon.points[(j + q) % polygon.points.length].y + offsetY, 2);
                            polygon.busyWait(isVisible,polygon.pauseLaps);

                            if (isVisible) {
                                lockedCanvas = holder.lockCanvas(null);

                            }
                            if (j <= polygon.points.length - 1) {

                                if (isVisible) {
                                    myPaint.setColor(randomColor());
                                    bufferCanvas.drawLine(polygon.points[j].x + offsetX, polygon.points[j].y + offsetY, polygon.points[(j + q) % polygon.points.length].x + offsetX, polygon.points[(j + q) % polygon.points.length].y + offsetY, myPaint);
                                    polygon.drawnLines++;
                                } else
                                    polygon.skippedLines++;
                                polygon.processedLines =  polygon.drawnLines+polygon.skippedLines;
                                drawStats(polygon.drawnLines,polygon.skippedLines,polygon.processedLines,polygon.diagonalCount,bufferCanvas);
                            }
                            if (isVisible) {
                                lockedCanvas.drawBitmap(buffer, 0f, 0f, myPaint);
                                holder.unlockCanvasAndPost(lockedCanvas);
                            }
                        }
                    }
                    else{
                        for (int j = 0; j < polygon.points.length/2 && running; j++) {

                            boolean isVisible = isSegmentVisible(polygon.points[j].x + offsetX, polygon.points[j].y + offsetY, polygon.points[(j + q) % polygon.points.length].x + offsetX, polygon.points[(j + q) % polygon.points.length].y + offsetY, 2);
                            polygon.busyWait(isVisible,polygon.pauseLaps);

                            if(isVisible){

                                lockedCanvas = holder.lockCanvas(null);
                                myPaint.setColor(randomColor());
                                bufferCanvas.drawLine(polygon.points[j].x + offsetX, polygon.points[j].y + offsetY, polygon.points[(j + q) % polygon.points.length].x + offsetX, polygon.points[(j + q) % polygon.points.length].y + offsetY, myPaint);
                                polygon.drawnLines++;
                            }
                            else
                                polygon.skippedLines++;

                            polygon.processedLines =  polygon.drawnLines+polygon.skippedLines;
                            drawStats(polygon.drawnLines,polygon.skippedLines,polygon.processedLines,polygon.diagonalCount,bufferCanvas);
                            if(isVisible) {
                                lockedCanvas.drawBitmap(buffer, 0f, 0f, myPaint);
                                holder.unlockCanvasAndPost(lockedCanvas);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Offsets every point by p.centerX and p.centerY and draws from screenX and screenY. The first
     * loop draws only consecutive edges from vertex 0 to n-1; mode 2 then draws every pair i < j,
     * which includes the closing pair and draws the other edges a second time. Mode 1 tests
     * visibility with x and y but draws with screenX and screenY. Only the two mode loops change
     * the counters.
     */
    public void drawPolygon(Canvas canvas,int mode, PolygonShape p,boolean antiAlias)
    {

        Log.v("drawRot","polygon specs: Xc="+p.centerX+" Yc="+p.centerY+" r="+p.radius+"t[0]="+p.points[0].x);

        int offsetX=p.centerX;
        int offsetY=p.centerY;

        Paint paint=new Paint();
        paint.setAntiAlias(antiAlias);
        paint.setColor(p.color);
        paint.setStrokeWidth(strokeWidth);

        for(int i=0;i<p.points.length-1;i++)
        {
            if(i < p.points.length-1)
            {

                boolean isVisible=isSegmentVisible(p.points[i].screenX+offsetX,p.points[i].screenY+offsetY,p.points[i+1].screenX+offsetX,p.points[i+1].screenY+offsetY,2);

                if(isVisible) {
                    Log.v("drawRot","it is drawing");
                    canvas.drawLine(p.points[i].screenX + offsetX, p.points[i].screenY + offsetY, p.points[i + 1].screenX + offsetX, p.points[i + 1].screenY + offsetY, paint);
                }
            }
        }

        // Each pair is taken once, since j starts at i + 1.
        if(mode==2) {
            for (int i = 0; i < p.points.length - 1; i++) {

                for (int j = i + 1; j < p.points.length; j++) {

                    boolean isVisible = isSegmentVisible(p.points[i].screenX + offsetX, p.points[i].screenY + offsetY, p.points[j].screenX + offsetX, p.points[j].screenY + offsetY, 2);

                    if (isVisible) {
                        canvas.drawLine(p.points[i].screenX + offsetX, p.points[i].screenY + offsetY, p.points[j].screenX + offsetX, p.points[j].screenY + offsetY, paint);

                        Log.v("drawRot"," polygon.t["+j+"].x2="+p.points[j].screenX);
                        Log.v("drawRot"," polygon.t["+j+"].y2="+p.points[j].screenY);
                        p.drawnLines++;
                    } else
                        p.skippedLines++;
                }
            }
        }

        if(mode==1) {
            for (int i = 0; i < p.points.length - 1; i++) {

                for (int j = i + 1; j < p.points.length; j++) {

                    boolean isVisible = isSegmentVisible(p.points[i].x + offsetX, p.points[i].y + offsetY, p.points[j].x + offsetX, p.points[j].y + offsetY, 2);
                    if (isVisible) {
                        // These settings replace the parameters given to the method for the rest
                        // of the call: a 20-pixel red stroke without antialiasing.
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setAntiAlias(false);
                        paint.setColor(Color.RED);
                        paint.setStrokeWidth(20);
                        canvas.drawLine(p.points[i].screenX + offsetX, p.points[i].screenY + offsetY, p.points[j].screenX + offsetX, p.points[j].screenY + offsetY, paint);
                        p.drawnLines++;
                    } else
                        p.skippedLines++;
                }
            }
        }


        // processedLines sums whatever the counters held before this call as well.
        p.processedLines =  p.drawnLines+p.skippedLines;
    }

    /**
     * Draws text with its baseline at (x, y) over a filled toColor box as wide and tall as the
     * measured text.
     */
    public void drawLabel(int x, int y,String text,int color,int toColor, int drawnTextSize,Canvas canvas){

        Rect bounds = new Rect();
        bounds.set(x,y,1,1);
        Paint textPaint =new Paint();
        textPaint.setStrokeWidth(2);

        textPaint.setTextSize(drawnTextSize);
        // getTextBounds overwrites bounds, so the earlier set only matters until here; the width comes
        // from the measured bounds.
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = bounds.width();
        // Example: for text 200 wide and 30 high at x = 880 and y = 30, the box is (880, 0) to
        // (1080, 30).
        bounds.set(x, y -bounds.height(),x+textWidth ,y );
        textPaint.setColor(toColor);
        canvas.drawRect(bounds, textPaint);
        textPaint.setColor(color);
        canvas.drawText(text, x,y,textPaint);
    }



    // scanline flood fill working on a pixel copy of the bitmap
    public class FloodFill {
        /**
         * Each instance works on a copied pixel array; the bitmap changes only when fill writes
         * the pixels back at the end.
         */
        protected Bitmap bitmap;

        /**
         * Allowed difference for each of R, G and B; zero means an exact RGB match, and alpha is
         * never compared.
         */
        protected int[] tolerance = new int[] { 0, 0, 0 };
        protected int width;
        protected int height;
        /**
         * Row-major copy of the bitmap, indexed width * y + x.
         */
        protected int[] pixels;
        protected int fillColor;
        protected int[] srcColor;
        /**
         * Marks pixels already filled so no run is filled or queued twice.
         */
        protected boolean[] pixelsChecked;
        /**
         * Runs still waiting to have the rows above and below them scanned.
         */
        protected Queue<Span> ranges;

        /**
         * setBitmap must come first, because it sets the size and pixel copy that fill uses; the
         * target color is set last.
         */
        public FloodFill(Bitmap bmp, int targetColor, int fillCol) {
            bitmap = null;
            tolerance = new int[] { 0, 0, 0 };
            width = 0;
            height = 0;
            pixels = null;
            fillColor = 0;
            srcColor = new int[] { 0, 0, 0 };
            setBitmap(bmp);
            setFillColor(fillCol);
            setTargetColor(targetColor);
        }

        /**
         * Pulls R, G and B out by shifting and masking; with zero tolerance each channel must
         * equal the target exactly.
         */
        protected boolean matchesTarget(int idx) {
            int r = (pixels[idx] >>> 16) & 0x000000ff;
            int g = (pixels[idx] >>> 8) & 0x000000ff;
            int b = pixels[idx] & 0x000000ff;
            if ((r >= srcColor[0] - tolerance[0]) && (r <= srcColor[0] + tolerance[0])) {
                if ((g >= srcColor[1] - tolerance[1]) && (g <= srcColor[1] +
                        tolerance[1])) {
                    if ((b >= srcColor[2] - tolerance[2]) && (b <= srcColor[2] +
                            tolerance[2])) {
                        return true;
                    }
                }
            }
            return false;
        }

        // fills the run of matching pixels left and right of (x, y) and queues it as a span
        protected int fillRun(int x, int y) {
            // The seed is filled by both do-while loops without being tested, so the caller must
            // already have found it unchecked and matching.
            int i = (width * y) + x;
            int result = 0;
            int leftX = x;
            // Example with matching pixels at x = 3..7 and the seed at 5: the left walk fills 5, 4
            // and 3 and stops with leftX at 2, so left is 3.
            do
            {
                pixels[i] = fillColor;
                pixelsChecked[i] = true;
                result++;
                leftX--;
                i--;
            } while (leftX >= 0 && !pixelsChecked[i] && matchesTarget(i));
            int left = leftX + 1;
            i = (width * y) + x;
            do
            {
                pixels[i] = fillColor;
                pixelsChecked[i] = true;
                result++;
                x++;
                i++;
            } while (x < width && !pixelsChecked[i] && matchesTarget(i));
            // The right walk stops one past the last filled column; stepping back makes the span
            // inclusive, 3..7 in the example, with 6 fills counted and 5 returned.
            x--;
            Span sp = new Span(left, x, y);
            ranges.offer(sp);
            // Both walks filled the seed pixel, so it is counted once less.
            return result - 1;
        }

        /**
         * A fresh visited array and queue for each fill, so one instance can fill again.
         */
        protected void reset()
        {
            pixelsChecked = new boolean[pixels.length];
            ranges = new LinkedList<>();
        }

        public int fill(int x, int y)
        {
            reset();
            // When the target's red channel is 0, the seed pixel's RGB replaces the whole target;
            // any other target stays as set.
            if (srcColor[0] == 0)
            {
                int color = pixels[(width * y + x)];
                srcColor[0] = ((color >> 16) & 0xFF);
                srcColor[1] = ((color >> 8) & 0xFF);
                srcColor[2] = (color & 0xFF);
            }
            int result = fillRun(x, y);
            // Breadth-first over the queued runs: each run is scanned along the rows just above
            // and just below it.
            while (ranges.size() > 0)
            {
                Span range = ranges.remove();

                // Both indices start at the run's left column on the neighboring rows and advance
                // with i; for row 0 upPxIdx is negative, but the row > 0 test runs first.
                int downPxIdx = width * (range.row + 1) + range.left;
                int upPxIdx = width * (range.row - 1) + range.left;
                int upY = range.row - 1;
                int downY = range.row + 1;
                // Each unchecked matching neighbor starts a new run, which marks its whole run as
                // checked, so the next columns under that run are passed over.
                for (int i = range.left; i <= range.right; i++)
                {
                    if ((range.row > 0) &&
                            (!pixelsChecked[upPxIdx]) && (matchesTarget(upPxIdx)))
                    {
                        result += fillRun(i, upY);
                    }
                    if ((range.row < height - 1) &&
                            (!pixelsChecked[downPxIdx]) && (matchesTarget(downPxIdx)))
                    {
                        result += fillRun(i, downY);
                    }
                    downPxIdx++;
                    upPxIdx++;
                }
            }
            // Writes the whole array back in one call; setPixels needs a mutable bitmap.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            Log.v("linearfill","pixels "+pixelsChecked.length);
            // The result counts the pixels filled.
            return result;
        }

        public void setFillColor(int value) {
            fillColor = value;
        }

        public void setTargetColor(int srcCol)
        {
            // Only RGB is kept, in line with matchesTarget ignoring alpha.
            srcColor[0] = Color.red(srcCol);
            srcColor[1] = Color.green(srcCol);
            srcColor[2] = Color.blue(srcCol);
        }

        public void setBitmap(Bitmap bmp) {
            // Copies every pixel: 1080 by 1920 is 2,073,600 ints, about 8.3 MB, and each fill adds
            // a boolean array of the same length.
            width = bmp.getWidth();
            height = bmp.getHeight();

            bitmap = bmp;

            pixels = new int[width * height];

            bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        }

        /**
         * One filled run on one row, with both left and right inclusive.
         */
        protected class Span {
            public int left;
            public int right;
            public int row;

            public Span(int left, int right, int row) {
                this.left = left;
                this.right = right;
                this.row = row;
            }
        }
    }

    /**
     * Keeps hue and saturation and sets brightness to 0.2 when it is above 0.5, otherwise 0.8; a
     * color at brightness 0.9 comes back dark.
     */
    public int contrastColor(int color)
    {
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            float[] hsv = new float[3];
            Color.RGBToHSV(red, green, blue, hsv);
            hsv[2] = hsv[2] > 0.5f ? 0.2f : 0.8f;
            color = Color.HSVToColor(hsv);
            return color;
    }

    /**
     * Samples a polar grid around the view center, with radius 0 to apothem - 3 over a limited
     * angle range. Every background pixel it hits is flood-filled. tileCount is the number of
     * tiles filled this way, and the logs scale it up to an estimate for the whole polygon.
     */
    public void fillSectors( Bitmap bitmap)
    {
        long startTime=System.nanoTime();
        // The center uses the view's own size; the worker's buffer uses surfaceWidth and
        // surfaceHeight.
        Point center = new Point(getWidth()/2,getHeight()/2);

        int tileCount=0;
        // regionOf measures the center's distance from (0, 0). For 1080 by 1920 the center (540,
        // 960) is about 1101 away, beyond an apothem of 535, so n = 24 gives region 0.
        int region=regionOf(center);

        switch (region){
            case 0 : {
                // Ring radii run from 0 to apothem - 3, one pixel apart.
                for(int i=0;i<apothem-2;i++)
                {
                    // Covers the angle between two vertices in whole degrees: 360/24 gives j =
                    // 0..14, and integer division makes n = 7 give 0..50.
                    for(int j=0;j< 360 /polygon.vertexCount && running;j++){
                        double deg2Rad=Math.toRadians(j);
                        // The radial offset is truncated to an int before the half-width is added,
                        // so samples fall on whole-pixel offsets from the center.
                        double x=getWidth()/2.0+(int)(i*Math.cos(deg2Rad));
                        double y=getHeight()/2.0+(int)(i*Math.sin(deg2Rad));

                        int x1=(int) x;
                        int y1=(int) y;
                        // The strict bounds keep samples off the outermost row and column of
                        // pixels.
                        if( y1 >0 && y1 <getHeight()-1 &&  x1 >0 && x1 <getWidth()-1) {
                            // Only untouched background seeds a fill; a filled tile no longer
                            // matches, so later samples in it are not counted again.
                            if (bitmap.getPixel(x1, y1) != polygon.color && bitmap.getPixel(x1, y1) == backgroundColor) {
                                Point givenPoint = new Point(x1, y1);
                                int newcolor= Color.parseColor("#84ffec");
                                FloodFill ff=new FloodFill(bitmap,backgroundColor,newcolor);
                                ff.fill(givenPoint.x,givenPoint.y);
                                Paint paint=new Paint();
                                paint.setColor(Color.RED);
                                // Each tile posts a frame, so the fill can be watched as it grows.
                                Canvas canvas=getHolder().lockCanvas(null);
                                canvas.drawBitmap(bitmap,0f, 0f, paint);
                                getHolder().unlockCanvasAndPost(canvas);
                                tileCount++;
                            }
                        }
                    }
                }

                long testTime=System.nanoTime();
                Log.v("estimateNumTries","estimated tiles in the sector: "+tileCount);
                // The sector's tile count times the vertex count gives the whole-polygon figure,
                // and the time is scaled the same way.
                Log.v("estimateNumTries","estimated tiles in the whole polygon: "+ tileCount*polygon.vertexCount);
                Log.v("estimateNumTries","time to fill sector: "+(testTime-startTime)/1000000+" ms");
                Log.v("estimateNumTries","estimated time to fill polygon: "+(testTime-startTime)*polygon.vertexCount/1000000+" ms");
                break;
            }
            case 1 : {
                // The sweep runs from 270 degrees up to 360 minus the center's angle from the
                // origin. For center (540, 960) the angle is about 60.6 degrees, so j covers
                // 270..298.
                double angle=Math.atan2(center.y,center.x);
                for(int i=0;i<apothem-2;i++)
                {
                    for(int j=270;j< (int)(360-Math.toDegrees(angle)) && running;j++){
                        double deg2Rad=Math.toRadians(j);
                        double x=getWidth()/2.0+(int)(i*Math.cos(deg2Rad));
                        double y=getHeight()/2.0+(int)(i*Math.sin(deg2Rad));

                        int x1=(int) x;
                        int y1=(int) y;
                        if( y1 >0 && y1 <getHeight()-1 &&  x1 >0 && x1 <getWidth()-1) {
                            if (bitmap.getPixel(x1, y1) != polygon.color && bitmap.getPixel(x1, y1) == backgroundColor) {
                                Point givenPoint = new Point(x1, y1);
                                int newcolor= Color.parseColor("#84ffec");
                                FloodFill ff=new FloodFill(bitmap,backgroundColor,newcolor);
                                ff.fill(givenPoint.x,givenPoint.y);
                                Paint paint=new Paint();
                                paint.setColor(Color.RED);
                                Canvas canvas=getHolder().lockCanvas(null);
                                canvas.drawBitmap(bitmap,0f, 0f, paint);
                                getHolder().unlockCanvasAndPost(canvas);
                                tileCount++;
                            }
                        }
                    }
                }
                long testTime=System.nanoTime();
                Log.v("estimateNumTries","estimated tiles in the sector: "+tileCount);
                // This region scales its sector by a fixed 8 rather than by the vertex count.
                Log.v("estimateNumTries","estimated tiles in the whole polygon: "+ tileCount*8);
                Log.v("estimateNumTries","time to fill sector: "+(testTime-startTime)/1000000+" ms");
                Log.v("estimateNumTries","estimated time to fill polygon: "+(double)(testTime-startTime)*8d/1000000d+" ms");
                break;
            }
            case 2 : {
                for(int i=0;i<apothem-2;i++)
                {
                    // Three vertex angles: 1080/7 gives j = 0..153 for n = 7.
                    for(int j=0;j< 1080 /polygon.vertexCount && running;j++){
                        double deg2Rad=Math.toRadians(j);
                        double x=getWidth()/2.0+(int)(i*Math.cos(deg2Rad));
                        double y=getHeight()/2.0+(int)(i*Math.sin(deg2Rad));

                        int x1=(int) x;
                        int y1=(int) y;
                        if( y1 >0 && y1 <getHeight()-1 &&  x1 >0 && x1 <getWidth()-1) {
                            if (bitmap.getPixel(x1, y1) != polygon.color && bitmap.getPixel(x1, y1) == backgroundColor) {
                                Point givenPoint = new Point(x1, y1);
                                int newcolor= Color.parseColor("#84ffec");
                                FloodFill ff=new FloodFill(bitmap,backgroundColor,newcolor);
                                ff.fill(givenPoint.x,givenPoint.y);
                                Paint paint=new Paint();
                                paint.setColor(Color.RED);
                                Canvas canvas=getHolder().lockCanvas(null);
                                canvas.drawBitmap(bitmap,0f, 0f, paint);
                                getHolder().unlockCanvasAndPost(canvas);
                                tileCount++;
                            }
                        }
                    }
                }
                long testTime=System.nanoTime();
                Log.v("estimateNumTries","estimated tiles in 3 sectors: "+tileCount);
                // Integer division splits the count across the three sectors: 20 tiles give 6 per
                // sector and 6n for the polygon.
                Log.v("estimateNumTries","estimated tiles in 1 sector: "+ (tileCount/3));
                Log.v("estimateNumTries","estimated tiles in the whole polygon: "+ (tileCount/3)*polygon.vertexCount);
                Log.v("estimateNumTries","time to fill 3 sectors: "+(testTime-startTime)/1000000+" ms");
                Log.v("estimateNumTries","time to fill 1 sector: "+((testTime-startTime)/3)/1000000+" ms");
                Log.v("estimateNumTries","estimated time to fill polygon: "+(((testTime-startTime)/3)*polygon.vertexCount)/1000000+" ms");
                break;
            }
            case 3 : {
                double angle=Math.atan2(center.y,center.x);
                for(int i=0;i<apothem-2;i++)
                {
                    for(int j=270;j< (int)(360-Math.toDegrees(angle)) && running;j++){
                        double deg2Rad=Math.toRadians(j);
                        double x=getWidth()/2.0+(int)(i*Math.cos(deg2Rad));
                        double y=getHeight()/2.0+(int)(i*Math.sin(deg2Rad));

                        int x1=(int) x;
                        int y1=(int) y;
                        if( y1 >0 && y1 <getHeight()-1 &&  x1 >0 && x1 <getWidth()-1) {
                            if (bitmap.getPixel(x1, y1) != polygon.color && bitmap.getPixel(x1, y1) == backgroundColor) {
                                Point givenPoint = new Point(x1, y1);
                                int newcolor= Color.parseColor("#84ffec");
                                FloodFill ff=new FloodFill(bitmap,backgroundColor,newcolor);
                                ff.fill(givenPoint.x,givenPoint.y);
                                Paint paint=new Paint();
                                paint.setColor(Color.RED);
                                Canvas canvas=getHolder().lockCanvas(null);
                                canvas.drawBitmap(bitmap,0f, 0f, paint);
                                getHolder().unlockCanvasAndPost(canvas);
                                tileCount++;
                            }
                        }
                    }
                }
                long testTime=System.nanoTime();
                Log.v("estimateNumTries","estimated tiles in the sector: "+tileCount);
                Log.v("estimateNumTries","estimated tiles in the whole polygon: "+ tileCount*8);
                Log.v("estimateNumTries","time to fill sector: "+(testTime-startTime)/1000000+" ms");
                Log.v("estimateNumTries","estimated time to fill polygon: "+(double)(testTime-startTime)*8d/1000000d+" ms");
                break;
            }
        }
    }

    public void stopThread(){
        // Loops notice the cleared flag at their next check, so the join returns once the current
        // segment or frame is done.
        running=false;
        try {
            // If the waiting thread is interrupted, the method returns without waiting any
            // further.
            thread.join();
        } catch (InterruptedException e) {
        }
    }
    public void startThread(){
        // Starts a new worker unconditionally; surfaceChanged stops any live worker before calling
        // this, so two workers never share buffer and lockedCanvas.
        running=true;
        thread=new Thread(this);
        thread.start();
    }

    public void startConstruction(){

        // While running is true, the user gets a toast instead of a second worker.
        if(!running){
            running=true;
            thread=new Thread(this);
            thread.start();
        }
        else
            Toast.makeText(getContext(),getContext().getString(R.string.toast_construction_in_progress),Toast.LENGTH_LONG).show();
    }

    /**
     * Counters for concentric sampling rings; the tries per ring grow linearly with the ring
     * index.
     */
    public class RingTries{
        public int[] missesPerRing;
        public int[] hitsPerRing;
        public int[] triesPerRing;

        public int coloredCount=0;

        public RingTries(int rings,int numTries){
            missesPerRing=new int[rings];
            hitsPerRing=new int[rings];
            triesPerRing=new int[rings];

            for(int i=0;i<rings;i++){
                missesPerRing[i]=0;
                hitsPerRing[i]=0;
            // Multiplying before dividing keeps the shares exact when they divide evenly:
            // 500*(i+1)/4 gives 125, 250, 375, 500.
            triesPerRing[i]=(numTries*(i+1))/rings;
                Log.v("TC","Tries in ring "+i+" : "+triesPerRing[i]);
            }
            coloredCount=0;
        }

    }

    /**
     * Visits rings every 3 pixels from the center out to scanRadius - 5, sampling 360 one-degree
     * directions on each. Every background tile hit gets a random color, and a frame is posted
     * after each tile. tries.coloredCount follows the tile count as it goes.
     */
    public void systematicFill( Bitmap bitmap,int scanRadius,Paint paint){
        // With scanRadius 535, i takes 0, 3, ..., 528, which is 177 rings of 360 samples, 63,720
        // in all.
        int growth=3;
        int coloredTiles=0;
        // Resets the shared count before a new scan.
        tries.coloredCount=coloredTiles;

        for(int i=0;i<scanRadius-4;i+=growth){
            for(int j=0;j< 360  && running;j++){
                double deg2Rad=Math.toRadians(j);
                // The offset is not truncated here, unlike in fillSectors, so samples follow the
                // exact circle before the cast to int.
                double x=getWidth()/2.0+i*Math.cos(deg2Rad);
                double y=getHeight()/2.0+i*Math.sin(deg2Rad);

                int x1=(int) x;
                int y1=(int) y;

                // These bounds allow columns up to width - 1 and rows up to height - 1, one pixel
                // further out than fillSectors.
                if( y1 >0 && y1 <getHeight() &&  x1 >0 && x1 <getWidth()) {
                    if (bitmap.getPixel(x1, y1) != polygon.color && bitmap.getPixel(x1, y1) == backgroundColor) {
                        Point givenPoint = new Point(x1, y1);
                        // Each tile gets its own random opaque color, so it no longer matches the
                        // background and is not filled twice.
                        int newcolor=randomColor();
                        FloodFill ff=new FloodFill(bitmap,backgroundColor,newcolor);
                        ff.fill(givenPoint.x,givenPoint.y);
                        paint.setColor(Color.RED);
                        Canvas canvas=getHolder().lockCanvas(null);
                        canvas.drawBitmap(bitmap,0f, 0f, paint);
                        getHolder().unlockCanvasAndPost(canvas);
                        // Pre-increment keeps the shared count equal to the tiles filled so far.
                        tries.coloredCount=++coloredTiles;
                    }
                }
            }
        }
        Log.v("SystematicFill","number of colored tiles : "+tries.coloredCount );
    }


    @Override
    public void run() {
        Log.v("constructionThread","surface width is "+surfaceWidth);
        // running is set by whoever starts this thread; setting it here again could undo a stop
        // that came before the thread ran, and the join in stopThread would then wait forever.
        // construct runs only when the surface exists.
        if(holder.getSurface().isValid()) {
            // Uses the surface center as the offset and the current drawMode as the construction
            // style.
            construct(surfaceWidth/2, surfaceHeight/2, drawMode, polygon);
        }

        // After construct returns, whether finished or stopped, the worker keeps reposting buffer
        // until stopThread clears running.
        while (running){
            lockedCanvas= getHolder().lockCanvas(null);
            bufferCanvas.drawColor(Color.TRANSPARENT);
            Paint paint=new Paint();
            lockedCanvas.drawBitmap(buffer, 0f, 0f, paint);
            getHolder().unlockCanvasAndPost(lockedCanvas);
        }
        running=false;
    }

    /**
     * Takes effect on the next construct; apothem is not recomputed here, only in construct's type
     * 4.
     */
    public void setConstructionPoly(PolygonShape polygon){
        this.polygon =  polygon;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {}

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Any live worker is stopped and joined before the size changes, so construct never runs
        // against a size that changes under it.
        if(thread!=null){
            if(thread.isAlive())
                stopThread();
        }

        surfaceWidth=width;
        surfaceHeight=height;
        // Each size change restarts construction from scratch, because construct allocates a fresh
        // buffer.
        startThread();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Joins the worker before returning, so it stops locking the surface once the surface is
        // gone.
        stopThread();
    }

}
