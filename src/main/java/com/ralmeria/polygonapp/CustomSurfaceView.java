/*
 * Renders three rotating polygons on a SurfaceView from a dedicated thread, and lets touch move
 * and resize them. surfaceChanged records the surface size and restarts the thread. run draws
 * every polygon into an off-screen bitmap each frame, advances its angles by its speeds, and
 * copies the bitmap to the surface until stop clears running and joins. Touch events on the UI
 * thread snap the polygon whose center is nearest the finger to the finger, mark it selected, push
 * its values to the seekbars, and feed a pinch detector that grows or shrinks its radius. Polygon
 * holds one shape's geometry and draws it, either per frame or line by line through animateLines
 * while busy is set.
 */
package com.ralmeria.polygonapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

public class CustomSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private SurfaceHolder surfaceHolder;
	private Paint paint;
	Thread thread = null;
	/**
	 * Read by the render loop on its own thread and cleared by stop on the caller's thread;
	 * volatile makes the loop see the change on its next check.
	 */
	volatile boolean running;
	/**
	 * Starts at 1, not 0, because run passes these to Bitmap.createBitmap, which rejects a zero
	 * width or height; surfaceChanged overwrites them before starting the thread.
	 */
	volatile public int surfaceWidth = 1; // set some initial value
	volatile public int surfaceHeight = 1;
	Canvas backCanvas, screenCanvas;
	public Bitmap backBitmap;
	int auxValue;
	// seekbars
	SeekBar seekBarRadius;
	SeekBar seekBarSides;
	SeekBar seekBarSpeedX;
	SeekBar seekBarSpeedY;
	SeekBar seekBarSpeedZ;

	// vertex layout mode used when building the polygons
	int drawMode = 1;

	// other values
	final double piValue = Math.PI;
	final double degreesToRadians = piValue / 180;

	// touch-draw values
	int screenWidth, screenHeight;
	int touchX, touchY;
	int progressCounter = 0;
	int frameCount = 0;
	int polygonCount = 3;
	/**
	 * Both arrays are sized by polygonCount, and the touch code indexes polygons by the position
	 * of the smallest entry in touchDistances, so the two lengths must stay equal.
	 */
	Polygon polygons[] = new Polygon[polygonCount];
	Polygon centerPolygon;
	double[] touchDistances = new double[polygonCount]; // save the distances here
	boolean lineDrawn = false;

	// variables for zoom (pinch)
	private ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
	private float scale = 1f;
	private Matrix matrix = new Matrix();

	/**
	 * Index of the polygon picked by touch, or -1 while a pick is in progress; ScaleListener
	 * indexes polygons with it, which works because the detector is fed only after the pick
	 * completes.
	 */
	int selectedIndex;

	// polygon variables
	int backgroundColor = Color.WHITE;
	int maxSides = 18;
	int maxRadius = 200;
	int sizeLimit = 100;
	boolean active = true;
	boolean idleAfterTouch = true;

	// set while lines are being animated
	boolean busy = false;

	/**
	 * Created in a field initializer on the thread that builds the view, so runnables posted to it
	 * run on that thread's looper.
	 */
	final Handler handler = new Handler();
	/**
	 * Does nothing when run; the touch handler posts and removes it around a 500 ms delay.
	 */
	Runnable longPressCallback = new Runnable() {
		@Override
		public void run() {
		}
	};

	public CustomSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// avoid AndroidStudio error
		if (!isInEditMode()) {

			surfaceHolder = getHolder();
			surfaceHolder.addCallback(this);
			paint = new Paint();
			setFocusable(true);

			// set one set of values for each polygon
			for (int i = 0; i < polygons.length; i++) {
				// With polygonCount at 3, each entry set here is replaced by the explicit polygons
				// just below; the arguments are center x, center y, sides, radius and color.
				polygons[i] = new Polygon((i + 1) * 100, (i + 1) * (i + 1) * 100, 24, 200, Color.RED + i * 80);
			}

			// set the other values
			polygons[0] = new Polygon(600, 250, 14, 105, Color.parseColor("#52A208"));
			polygons[1] = new Polygon(200, 490, 18, 336, Color.parseColor("#29418C"));
			polygons[2] = new Polygon(600, 800, 14, 204, Color.parseColor("#FF00A4"));

			// background color too
			backgroundColor = Color.parseColor("#FFEBA4");

			// default screen polygon at loading
			Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
			// The cast above needs the view's context to be an Activity. The center polygon sits
			// mid-screen with a radius of half the screen width, so on a 1080 px wide screen it is
			// centered at x 540 with radius 540.
			centerPolygon = new Polygon(screenWidth / 2, screenHeight / 2, 24, screenWidth / 2, Color.RED);
			centerPolygon.buildVertices(24, screenWidth / 2, drawMode);

		}
	}

	/**
	 * Replaces thread without checking the old one, so it must follow a stop or be the first call;
	 * run reads surfaceWidth and surfaceHeight when it begins.
	 */
	public void start() {
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Blocks the caller until run leaves its loop and finishes its last redraw; an interrupt while
	 * waiting is swallowed, so in that case the thread may still be running when stop returns.
	 */
	public void stop() {
		running = false;

		try {
			thread.join();
		} catch (InterruptedException ignored) {
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		// Stopping first means the old thread never draws with the old bitmap size after the new
		// size is recorded; after a rotation from 1080x1920 to 1920x1080 the new thread allocates
		// a 1920x1080 back buffer.
		if (thread != null) {
			if (thread.isAlive())
				stop();
		}

		surfaceWidth = width;
		surfaceHeight = height;
		start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stop();
	}

	@Override
	public void run() {

		busy = false;
		// RGB_565 uses two bytes per pixel and no alpha, which fits the opaque background fill;
		// the buffer is reallocated on each start, so a resize gets a buffer of the new size.
		backBitmap = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.RGB_565);
		backCanvas = new Canvas(backBitmap);

		// Vertices must exist before drawPolygon calls rotate on them.
		for (int i = 0; i < polygons.length; i++) {
			polygons[i].buildVertices(polygons[i].sides, polygons[i].radius, drawMode);
		}
		while (running) {
			frameCount++;
			// While the surface is not valid the loop spins without drawing or advancing angles,
			// until the surface becomes valid or running is cleared.
			if (surfaceHolder.getSurface().isValid()) {
				backCanvas.drawColor(backgroundColor);
				// This paint is used only for the bitmap copy below; each polygon draws with its
				// own paint and color.
				paint.setColor(Color.GREEN);
				paint.setStrokeWidth(2);
				paint.setAntiAlias(true);

				for (int i = 0; i < polygons.length; i++) {
					// The selected polygon's vertices are rebuilt each frame, so radius or side
					// changes from the pinch gesture or the seekbars show at once; it also gets a
					// red-and-yellow dot at its center.
					if (polygons[i].selected == true) {
						polygons[i].buildVertices(polygons[i].sides, polygons[i].radius, drawMode);
						polygons[i].drawPolygon(polygons[i].angleX, polygons[i].angleY, polygons[i].angleZ, polygons[i].centerX, polygons[i].centerY, backCanvas, auxValue, 2);
						drawDot(polygons[i].centerX, polygons[i].centerY, 10, Color.RED, Color.YELLOW, backCanvas);
					} else {
						polygons[i].drawPolygon(polygons[i].angleX, polygons[i].angleY, polygons[i].angleZ, polygons[i].centerX, polygons[i].centerY, backCanvas, auxValue, 2);
					}
					// Angles grow by the integer speeds on every drawn frame and are never
					// wrapped, so with speedX 3 the angleX after 60 frames is 180.
					polygons[i].angleX += polygons[i].speedX;
					polygons[i].angleY += polygons[i].speedY;
					polygons[i].angleZ += polygons[i].speedZ;

				}
				// draw the off-screen bitmap
				screenCanvas = surfaceHolder.lockCanvas();
				// Copying the whole back buffer each frame means the surface never shows a partly
				// drawn frame.
				screenCanvas.drawBitmap(backBitmap, 0, 0, paint);
				surfaceHolder.unlockCanvasAndPost(screenCanvas);

			}
		}

		// Runs after running is cleared: it redraws into the back buffer only, using drawMode as
		// the chord mode, and posts nothing, so backBitmap keeps the last picture.
		backCanvas.drawColor(backgroundColor);
		for (int i = 0; i < polygons.length; i++) {
			polygons[i].drawPolygon(polygons[i].angleX, polygons[i].angleY, polygons[i].angleZ, polygons[i].centerX, polygons[i].centerY, backCanvas, auxValue, drawMode);
		}
	}

	// sets polygon parameters from main activity
	public void setN(int maxSides) {
		// These limits are only stored and returned here; none of the drawing or touch code in
		// this class reads maxSides, maxRadius or sizeLimit.
		this.maxSides = maxSides;
	}

	public int getN() {
		return maxSides;
	}

	public void setR(int maxRadius) {
		this.maxRadius = maxRadius;
	}

	public int getR() {
		return maxRadius;
	}

	public void setCf(int sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	public int getCf() {
		return sizeLimit;
	}


	// the polygon whose center is closest to the user's finger gets selected
	// and moved to the touch point
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ignore touches while animating
		if (!busy) {
			// Masking drops the pointer index bits, so secondary-pointer actions land in default
			// and are consumed without effect.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				handler.removeCallbacks(longPressCallback);
				break;

			case MotionEvent.ACTION_MOVE:
				handler.removeCallbacks(longPressCallback);

				// the move event selects the closest polygon just like a touch event

				selectedIndex = -1;
				touchX = (int) event.getX();
				touchY = (int) event.getY();

				// calculate the distances from the touch point to each polygon center
				for (int i = 0; i < touchDistances.length; i++) {
					// Distance uses the float coordinates, not the truncated touchX and touchY;
					// for a touch at (590, 260) the distances to the three starting centers are
					// about 14.1, 452.8 and 540.1, so index 0 is picked.
					touchDistances[i] = Math.hypot(event.getX() - polygons[i].centerX, event.getY() - polygons[i].centerY);
				}

				// now find the one with the smallest distance
				double minValue = touchDistances[0];
				int closestIndex = 0;
				// Strict less-than keeps the lowest index on a tie, so two centers at the same
				// spot always yield the earlier polygon.
				for (int i = 1; i < touchDistances.length; i++) {
					if (touchDistances[i] < minValue) {
						minValue = touchDistances[i];
						closestIndex = i;
					}
				}

				// when found, move it to the finger
				polygons[closestIndex].centerX = touchX;
				polygons[closestIndex].centerY = touchY;
				// Snapping the center to the finger makes a drag carry the polygon: on the next
				// move its center is one move step away, so it stays picked unless another center
				// is nearer.
				selectedIndex = closestIndex;

				// get the polygon set as selected
				for (int k = 0; k < polygons.length; k++) {
					// Exactly one polygon is selected afterward, which run relies on to rebuild
					// and mark only that one.
					polygons[k].selected = false;
				}
				polygons[closestIndex].selected = true;
				// The pinch detector gets only down and move events, and only after selectedIndex
				// is valid.
				scaleDetector.onTouchEvent(event);

				// fIndex copies selectedIndex so the posted code uses this pick even if a later
				// event changes the field.
				final int fIndex = selectedIndex;

				// show the selected polygon's values on the seekbars
				Runnable r = new Runnable() {
					@Override
					public void run() {
						if (seekBarRadius != null) {
							seekBarRadius.setProgress(polygons[fIndex].radius);
							seekBarSides.setProgress(polygons[fIndex].sides);
							seekBarSpeedX.setProgress(polygons[fIndex].speedX);
							seekBarSpeedY.setProgress(polygons[fIndex].speedY);
							seekBarSpeedZ.setProgress(polygons[fIndex].speedZ);
						}
					}
				};
				// Seekbars are UI widgets, so their update is posted to the view's thread; the
				// runnable checks only seekBarRadius, so all five bars need to be assigned
				// together or not at all.
				if (seekBarRadius != null) {
					seekBarRadius.post(r);
				}
				break;

			case MotionEvent.ACTION_DOWN:
				idleAfterTouch = false;
				handler.postDelayed(longPressCallback, 500);
				handler.removeCallbacks(longPressCallback);

				selectedIndex = -1;
				touchX = (int) event.getX();
				touchY = (int) event.getY();

				// distance to each polygon center
				for (int i = 0; i < touchDistances.length; i++) {
					touchDistances[i] = Math.hypot(event.getX() - polygons[i].centerX, event.getY() - polygons[i].centerY);
				}

				// find the closest polygon
				double minVal = touchDistances[0];
				int closest = 0;
				for (int i = 1; i < touchDistances.length; i++) {
					if (touchDistances[i] < minVal) {
						minVal = touchDistances[i];
						closest = i;
					}
				}

				// Same nearest-center pick as the move case, so a tap alone selects and moves a
				// polygon.
				polygons[closest].centerX = touchX;
				polygons[closest].centerY = touchY;
				selectedIndex = closest;

				// set it as selected and set the others as unselected
				for (int k = 0; k < polygons.length; k++) {
					polygons[k].selected = false;
				}
				polygons[closest].selected = true;
				scaleDetector.onTouchEvent(event);

				final int fIndex2 = selectedIndex;

				// set the seekbars values

				Runnable r1 = new Runnable() {
					@Override
					public void run() {
						if (seekBarRadius != null) {
							seekBarRadius.setProgress(polygons[fIndex2].radius);
							seekBarSides.setProgress(polygons[fIndex2].sides);
							seekBarSpeedX.setProgress(polygons[fIndex2].speedX);
							seekBarSpeedY.setProgress(polygons[fIndex2].speedY);
							seekBarSpeedZ.setProgress(polygons[fIndex2].speedZ);
						}
					}
				};
				if (seekBarRadius != null) {
					seekBarRadius.post(r1);
				}
				break;

			default:
				break;
			}
			// Touches are always consumed, even while busy, so the view keeps receiving the rest
			// of each gesture.
			return true;
		}
		else {
			return true;
		}
	}

	// this is the polygon class
	public class Polygon {
		/**
		 * These defaults last only until the constructor overwrites center, sides, radius and
		 * color; speeds start at 0, so a new polygon does not spin.
		 */
		int centerX = 350;
		int centerY = 450;
		int radius = 280;
		int sides = 18;
		float angleX = 0;
		float angleY = 0;
		float angleZ = 0;
		int speedX = 0;
		int speedY = 0;
		int speedZ = 0;
		boolean selected = false;
		int color = Color.BLUE;
		/**
		 * Null until buildVertices runs; rotate, drawPolygon and animateLines all index it, so
		 * buildVertices must come first.
		 */
		Point3D vertices[];

		public Polygon(int centerX, int centerY, int sides, int radius, int color) {
			super();
			this.centerX = centerX;
			this.centerY = centerY;
			this.sides = sides;
			this.radius = radius;
			this.color = color;
		}

		// trigonometric helpers
		double cos(double radian) {
			return Math.cos(radian);
		}

		// rotate the polygon
		public void rotate(float angleX, float angleY, float angleZ) {
			// Rotation is delegated to each Point3D; drawPolygon reads the vertices' screenX and
			// screenY only after this call.
			for (int i = 0; i < vertices.length; i++) {
				vertices[i].rotate(angleX, angleY, angleZ);
			}
		}

		// draw the polygon
		public void drawPolygon(float angleX, float angleY, float angleZ, int centerX, int centerY, Canvas canvas, int mode, int personalizedMode) {
			rotate(angleX, angleY, angleZ);
			// A fresh Paint per call keeps each polygon's color off the view's shared paint, which
			// the render loop uses for the bitmap copy.
			Paint paint = new Paint(); // each polygon will have a paint object
			paint.setStrokeWidth(2);
			paint.setAntiAlias(true);
			paint.setColor(color);

			// Draws the chain of edges from vertex 0 to the last vertex, offset by the given
			// center; for 14 sides that is 13 lines.
			for (int i = 0; i < vertices.length-1; i++) {
				if (i < vertices.length - 1) {
					canvas.drawLine(vertices[i].screenX + centerX, vertices[i].screenY + centerY, vertices[i + 1].screenX + centerX, vertices[i + 1].screenY + centerY, paint);
				}
			}
			// Modes 1 and 2 both join every pair of vertices, n*(n-1)/2 lines, so 14 sides give 91
			// and 24 sides give 276; any other mode draws the edge chain only.
			if (personalizedMode == 1) {
				for (int i = 0; i < vertices.length - 1; i++) {
					for (int j = i + 1; j < vertices.length; j++) {
						canvas.drawLine(vertices[i].screenX + centerX, vertices[i].screenY + centerY, vertices[j].screenX + centerX, vertices[j].screenY + centerY, paint);
					}
				}
			}
			if (personalizedMode == 2) {
				for (int i = 0; i < vertices.length - 1; i++) {
					for (int j = i + 1; j < vertices.length; j++) {
						canvas.drawLine(vertices[i].screenX + centerX, vertices[i].screenY + centerY, vertices[j].screenX + centerX, vertices[j].screenY + centerY, paint);
					}
				}
			}
		}

		public void buildVertices(int sides, int radius, int mode) {
			// A side count of 0 yields an empty array and nothing is drawn; a negative count
			// throws NegativeArraySizeException here.
			vertices = new Point3D[sides];
			double alpha = 2 * piValue / sides;

			for (int i = 0; i < vertices.length; i++) {
				vertices[i] = new Point3D(0, 0, 0, false);
			}

			// Mode 2 adds to the circle a ripple of one tenth of the radius at 16 times the
			// angular step; with 18 sides vertex 1 sits at 20 degrees plus a 0.1-radius offset at
			// 320 degrees.
			if (mode == 2) {
				for (int i = 0; i < vertices.length; i++) {
					vertices[i].x = (int) (radius * cos(i * alpha) + 0.1 * radius * cos(16 * alpha * i));
					vertices[i].y = (int) (radius * sin(i * alpha) + 0.1 * radius * sin(16 * alpha * i));
					vertices[i].z = 0;
					vertices[i].projected = true;
				}
			}

			// Mode 1 places evenly spaced points on a circle, truncated toward zero by the int
			// cast: 4 sides and radius 100 give (100, 0), (0, 100), (-100, 0) and (0, -100). Any
			// other mode leaves every vertex at the origin.
			if (mode == 1) {
				for (int i = 0; i < vertices.length; i++) {
					vertices[i].x = (int) (radius * cos(2 * piValue * i / sides));
					vertices[i].y = (int) (radius * sin(2 * piValue * i / sides));
					vertices[i].z = 0;
					vertices[i].projected = true;
				}
			}
		}

		/**
		 * Draws the shape one line at a time onto its own bitmap, showing the bitmap on the
		 * surface after each step with a running count label, until the chosen mode's lines are
		 * all shown. It uses each vertex's unrotated x and y, so buildVertices must have run; in
		 * modes 1 and 2 the chord loops stop once busy is false.
		 */
		public void animateLines(int centerX, int centerY, int fontColor, int mode) {
			Paint paint = new Paint(); // each polygon will have a paint object
			paint.setStrokeWidth(2);
			paint.setAntiAlias(true);
			paint.setColor(fontColor);
			int lineCount = 0;
			// Each mode ends at this count when run to completion: 10 lines for 5 sides, 15 for 6.
			int totalLines = sides * (sides - 1) / 2;
			// new bitmap and canvas to draw first each polygon single line and later each diagonal line
			// Lines accumulate on this bitmap, and each frame copies the whole bitmap to the
			// surface so earlier lines stay visible.
			Bitmap bitmap = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.RGB_565);
			Canvas bitmapCanvas = new Canvas(bitmap);
			bitmapCanvas.drawColor(backgroundColor);

			// animating the side-by-side lines
			Canvas canvas = getHolder().lockCanvas(null); // lock it
			// Shows the cleared bitmap first, so the animation starts from the background color.
			canvas.drawBitmap(bitmap, 0, 0, paint);
			getHolder().unlockCanvasAndPost(canvas); // and unlock it
			
			// Mode 1 draws the outline first, then the chords grouped by how many vertices they
			// skip.
			if (mode == 1) {
				// The whole outline is drawn under one lock and posted once, so the n edges appear
				// together; the last vertex closes back to vertex 0.
				Canvas lineCanvas = getHolder().lockCanvas(null); // this is to draw each polygon line
				lineCount = 0;
				for (int i = 0; i < vertices.length; i++) {
					if (i < vertices.length - 1) {

						bitmapCanvas.drawLine(vertices[i].x + centerX, vertices[i].y + centerY, vertices[i + 1].x + centerX, vertices[i + 1].y + centerY, paint);

						lineCount++;
						drawLabel(surfaceWidth / 2, 40, getContext().getString(R.string.lines_drawn) + lineCount + "/" + totalLines, fontColor, backgroundColor, bitmapCanvas);

						lineCanvas.drawBitmap(bitmap, 0, 0, paint);

					}
					if (i == vertices.length - 1) {
						bitmapCanvas.drawLine(vertices[i].x + centerX, vertices[i].y + centerY, vertices[0].x + centerX, vertices[0].y + centerY, paint);
						lineCount++;
						drawLabel(surfaceWidth / 2, 40, getContext().getString(R.string.lines_drawn) + lineCount + "/" + totalLines, fontColor, backgroundColor, bitmapCanvas);
						lineCanvas.drawBitmap(bitmap, 0, 0, paint);
					}
				}
				getHolder().unlockCanvasAndPost(lineCanvas); // and unlock it
				
				// animating the diagonal lines
				if (vertices.length % 2 != 0) { // if sides are 'odd' numbered
					
					// For odd n, steps k from 2 up to (n-1)/2 cover each chord once: n = 7 gives k
					// = 2 and 3, 7 chords each, which with 7 edges makes 21 = 7*6/2.
					for (int k = 2; k < (vertices.length + 2) / 2; k++) {
						// The busy test ends the chord phase as soon as busy is cleared, leaving
						// what is already drawn.
						for (int i = 0; i < vertices.length && busy; i++) {
							Canvas chordCanvas = getHolder().lockCanvas(null);
							// The empty counting loop is the pause between lines; how long it
							// takes depends on the device.
							for (long j = 0; j < 5000000; j++) {
								;
							}
							// Both branches draw the chord from i to i + k wrapped by the modulo,
							// so the last vertices wrap around to the start.
							if (i < vertices.length - 1) {
								bitmapCanvas.drawLine(vertices[i].x + centerX, vertices[i].y + centerY, vertices[(i + k) % vertices.length].x + centerX, vertices[(i + k) % vertices.length].y + centerY, paint);
								lineCount++;
								drawLabel(surfaceWidth / 2, 40, getContext().getString(R.string.lines_drawn) + lineCount + "/" + totalLines, fontColor, backgroundColor, bitmapCanvas);
								chordCanvas.drawBitmap(bitmap, 0, 0, paint);
							}
							if (i == vertices.length - 1) {
								bitmapCanvas.drawLine(vertices[i].x + centerX, vertices[i].y + centerY, vertices[(i + k) % vertices.length].x + centerX, vertices[(i + k) % vertices.length].y + centerY, paint);
								lineCount++;
								drawLabel(surfaceWidth / 2, 40, getContext().getString(R.string.lines_drawn) + lineCount + "/" + totalLines, fontColor, backgroundColor, bitmapCanvas);
								chordCanvas.drawBitmap(bitmap, 0, 0, paint);
							}
							getHolder().unlockCanvasAndPost(chordCanvas);
						}
					}
				} else { // sides are 'even' numbered
					// For even n, steps 2 to n/2 - 1 draw n chords each, and step n/2 joins
					// opposite vertices; n = 6 gives 6 chords at k = 2 and 3 diameters at k = 3,
					// which with 6 edges makes 15.
					for (int k = 2; k < vertices.length / 2 + 1; k++) {
						if (k != vertices.length / 2) { // don't draw the line between opposite vertices
							for (int i = 0; i < vertices.length && busy; i++) {
								Canvas chordCanvas = getHolder().lockCanvas(null);
								for (long j = 0; j < 5000000; j++) {
									;
								}
								if (i < vertices.length - 1) {
									bitmapCanvas.drawLine(vertices[i].x + centerX, vertices[i].y + centerY, vertices[(i + k) % vertices.length].x + centerX, vertices[(i + k) % vertices.length].y + centerY, paint);
									lineCount++;
									drawLabel(surfaceWidth / 2, 40, getContext().getString(R.string.lines_drawn) + lineCount + "/" + totalLines, fontColor, backgroundColor, bitmapCanvas);
									chordCanvas.drawBitmap(bitmap, 0, 0, paint);
								}
								if (i == vertices.length - 1) {
									bitmapCanvas.drawLine(vertices[i].x + centerX, vertices[i].y + centerY, vertices[(i + k) % vertices.length].x + centerX, vertices[(i + k) % vertices.length].y + centerY, paint);
									lineCount++;
									drawLabel(surfaceWidth / 2, 40, getContext().getString(R.string.lines_drawn) + lineCount + "/" + totalLines, fontColor, backgroundColor, bitmapCanvas);
									chordCanvas.drawBitmap(bitmap, 0, 0, paint);
								}
								getHolder().unlockCanvasAndPost(chordCanvas);
							}
						} else {
							// here draw the line between opposite vertices
							for (int i = 0; i < vertices.length / 2; i++) {
								Canvas chordCanvas = getHolder().lockCanvas(null);
								for (long j = 0; j < 5000000; j++) {
									;
								}
								bitmapCanvas.drawLine(vertices[i].x + centerX, vertices[i].y + centerY, vertices[(i + k) % vertices.length].x + centerX, vertices[(i + k) % vertices.length].y + centerY, paint);
								lineCount++;
								drawLabel(surfaceWidth / 2, 40, getContext().getString(R.string.lines_drawn) + lineCount + "/" + totalLines, fontColor, backgroundColor, bitmapCanvas);
								chordCanvas.drawBitmap(bitmap, 0, 0, paint);
								getHolder().unlockCanvasAndPost(chordCanvas);
							}
						}
					}
				}
			}

			// Mode 2 joins each pair once by requiring l > i, in the order (0,1), (0,2) and on to
			// (1,2), so 5 sides give 10 lines.
			if (mode == 2) { // each vertex to each other vertex
				for (int i = 0; i < vertices.length; i++) {
					for (int l = 0; l < vertices.length && busy; l++) {
						if (l > i) {
							Canvas lineCanvas = getHolder().lockCanvas(null); // this is to draw each polygon line
							for (long p = 0; p < 5000000; p++) {
								;// pause between lines
							}
							bitmapCanvas.drawLine(vertices[i].x + centerX, vertices[i].y + centerY, vertices[l].x + centerX, vertices[l].y + centerY, paint);
							lineCount++;
							drawLabel(surfaceWidth / 2, 40, getContext().getString(R.string.lines_drawn) + lineCount + "/" + totalLines, fontColor, backgroundColor, bitmapCanvas);
							lineCanvas.drawBitmap(bitmap, 0, 0, paint);
							getHolder().unlockCanvasAndPost(lineCanvas);
						}
					}
				}
			}
			// Mode 3 draws lines whose ends mirror each other around index i and fan out as l
			// grows; it does not check busy, so it always runs to the end.
			if (mode == 3) { // opposites at a time
				if (vertices.length % 2 == 0) { // sides are even numbers

					// For n = 4 this yields 0-3, 3-1, 1-2, 1-0, 0-2 and 2-3, each of the six pairs
					// once; the indexes i + l - 1 and i + l stay below n without a modulo.
					for (int i = 0; i < vertices.length / 2; i++) {
						for (int l = 1; l < vertices.length / 2 + 1; l++) {
							Canvas lineCanvas = getHolder().lockCanvas(null); // this is to draw each polygon line
							bitmapCanvas.drawLine(vertices[(i + l - 1)].x + centerX, vertices[(i + l - 1)].y + centerY, vertices[(i - l + vertices.length) % vertices.length].x + centerX, vertices[(i - l + vertices.length) % vertices.length].y + centerY, paint);
							lineCount++;
							drawLabel(surfaceWidth / 2, 40, getContext().getString(R.string.lines_drawn) + lineCount + "/" + totalLines, fontColor, backgroundColor, bitmapCanvas);

							// Skipped when l reaches n/2, where both ends would be the same
							// vertex.
							if (l < (vertices.length) / 2){
								bitmapCanvas.drawLine(vertices[(i - l + vertices.length) % vertices.length].x + centerX, vertices[(i - l + vertices.length) % vertices.length].y + centerY, vertices[(i + l)].x + centerX, vertices[(i + l)].y + centerY, paint);
								for (long pause = 0; pause < 5000000; pause++) {
									;// pause between lines
								}
								lineCount++;
								drawLabel(surfaceWidth / 2, 40, getContext().getString(R.string.lines_drawn) + lineCount + "/" + totalLines, fontColor, backgroundColor, bitmapCanvas);
							}
							lineCanvas.drawBitmap(bitmap, 0, 0, paint);
							getHolder().unlockCanvasAndPost(lineCanvas);
						}
					}
				}

				if (vertices.length % 2 != 0) { // sides are odd numbers

					// For n = 3 this yields 0-2, 2-1 and 1-0; the second line of each step is
					// skipped on the last value of i.
					for (int i = 0; i < (vertices.length - 1) / 2 + 1; i++) {
						for (int l = 1; l < (vertices.length - 1) / 2 + 1; l++) {
							Canvas lineCanvas = getHolder().lockCanvas(null); // this is to draw each polygon line

							bitmapCanvas.drawLine(vertices[(i + l - 1)].x + centerX, vertices[(i + l - 1)].y + centerY, vertices[(i - l + vertices.length) % vertices.length].x + centerX, vertices[(i - l + vertices.length) % vertices.length].y + centerY, paint);
							lineCount++;
							drawLabel(surfaceWidth / 2, 40, getContext().getString(R.string.lines_drawn) + lineCount + "/" + totalLines, fontColor, backgroundColor, bitmapCanvas);

							if (i < (vertices.length - 1) / 2){
								bitmapCanvas.drawLine(vertices[(i - l + vertices.length) % vertices.length].x + centerX, vertices[(i - l + vertices.length) % vertices.length].y + centerY, vertices[(i + l)].x + centerX, vertices[(i + l)].y + centerY, paint);
								for (long pause = 0; pause < 5000000; pause++) {
									;// pause between lines
								}
								lineCount++;
								drawLabel(surfaceWidth / 2, 40, getContext().getString(R.string.lines_drawn) + lineCount + "/" + totalLines, fontColor, backgroundColor, bitmapCanvas);
							}
							lineCanvas.drawBitmap(bitmap, 0, 0, paint);
							getHolder().unlockCanvasAndPost(lineCanvas);
						}
					}
				}

			}
		}

		double sin(double radian) {
			return Math.sin(radian);
		}

	}

	/**
	 * Paints a filled circle of color1 with a smaller one of color2 on top, leaving a 4 px ring;
	 * with radius 10 from run the inner disc has radius 6.
	 */
	public void drawDot(int x, int y, int radius, int color1, int color2, Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(color1);
		canvas.drawCircle(x, y, radius, paint);
		paint.setColor(color2);
		canvas.drawCircle(x, y, radius - 4, paint);
		lineDrawn = true;
	}

	public void drawLabel(int x, int y, String text, int color1, int color2, Canvas canvas) {
		// Width is estimated as textSize per character rather than measured, so a 12-character
		// label at textSize 30 gets a 360 px background. The rectangle spans from textSize above
		// baseline y to 5 px below it and is filled with color2, so it covers the previous count
		// before the new text is drawn in color1.
		int textSize = (int) getResources().getDimension(R.dimen.drawn_text_size);
		int textWidth = textSize * (text.length());
		Paint paint = new Paint();
		paint.setColor(color2);

		canvas.drawRect(new Rect(x, y + 5, x + textWidth, y - textSize), paint);
		paint.setColor(color1);
		paint.setStrokeWidth(2);
		paint.setTextSize(textSize);
		canvas.drawText(text, x, y, paint);
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			// The pinch factor accumulates across callbacks; with scale at 4.8 and a factor of 1.1
			// the product 5.28 is clamped to 5.
			scale *= detector.getScaleFactor();

			// don't let the object get too small or too large.
			scale = Math.max(0.1f, Math.min(scale, 5.0f));

			// Each callback moves the radius by a fixed 10 px in the pinch direction, however far
			// the fingers moved.
			if (detector.getCurrentSpan() > detector.getPreviousSpan()) {
				// Growing has no upper bound here; the render loop rebuilds the selected polygon,
				// so the new radius shows on the next frame.
				polygons[selectedIndex].radius += 10;
			}
			else if (detector.getCurrentSpan() < detector.getPreviousSpan()) {
				// Shrinking stops once the radius is 100 or less, so 105 can still step down to
				// 95. An unchanged span changes nothing.
				if (polygons[selectedIndex].radius > 100) {
					polygons[selectedIndex].radius -= 10;
				}
			}

			return true;
		}
	}

}
