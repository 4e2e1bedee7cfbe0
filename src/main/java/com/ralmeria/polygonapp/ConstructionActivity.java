/*
 * Shows a full-screen polygon construction. onCreate reads the colours, radius, side count and
 * construction type from intent extras, builds a PolygonShape and sets up the
 * ConstructionSurfaceView, and onResume hands that shape to the view. The view's drawing thread is
 * shared state controlled through its running flag: onPause, backToMain and each dialog button
 * clear the flag and then join the thread, so it has ended before the activity finishes or a new
 * construction starts. The dialog switches between draw modes 1, 2 and 3, which are kept in both
 * constructionType and the view's drawMode.
 */
package com.ralmeria.polygonapp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ConstructionActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and used by every later handler, so each of them relies on onCreate
     * having run first.
     */
    ConstructionSurfaceView surfaceView;

    /**
     * Built once in onCreate and handed to the view again on each resume.
     */
    PolygonShape constructionPoly;

    int sdkVersion;
    /**
     * Mirrors surfaceView.drawMode; it starts from the constructionType extra (default 1) and is
     * changed by the dialog buttons.
     */
    int constructionType;

    public ConstructionActivity() {
        new Handler();
        new Runnable() {
            @Override
            @SuppressLint("InlinedApi")
            public void run() {
                // Delayed removal of status and navigation bar
                rootView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LOW_PROFILE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        };
        new Runnable() {
            @Override
            public void run() {
                // Delayed display of UI elements
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.show();
                }
                controlsView.setVisibility(View.VISIBLE);
            }
        };
        // Read once here and checked in onWindowFocusChanged before the immersive flags are
        // reapplied.
        sdkVersion = Build.VERSION.SDK_INT;
        new Runnable() {
            @Override
            public void run() {
            }
        };
        new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                return false;
            }
        };
    }

    public void backToMain(View view){
        // join blocks the UI thread until the drawing thread returns, so finish() runs only after
        // it has stopped. The thread field is dereferenced directly, so it must already exist.
        surfaceView.running = false;                                    // stop the drawing thread
        try{
            surfaceView.thread.join();
        }catch(InterruptedException e){
            e.printStackTrace();
        }
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Every extra has a default, so the activity also starts without them: black background,
        // white polygon, radius 200, 15 sides, type 1.
        int bgColor = intent.getIntExtra("backgroundColor",Color.BLACK);
        int polyColor = intent.getIntExtra("constructedPolyColor",Color.WHITE);
        int radius = intent.getIntExtra("constructedPolyR",200);
        int sides = intent.getIntExtra("constructedPolyN",15);
        constructionType = intent.getIntExtra("constructionType",1);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();                       // find out real screen dimensions
        // getRealSize needs API 17; on older devices size stays at (0, 0).
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            display.getRealSize(size);
        }

        // The polygon gets its vertices from the side count and radius extras before the view
        // first receives it in onResume.
        constructionPoly = new PolygonShape(200, 200, sides, radius, polyColor);
        constructionPoly.buildVertices(sides, radius, 1);

        // requestWindowFeature must come before setContentView, and Android throws if the order is
        // reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN
                |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.activity_construction);

        surfaceView = findViewById(R.id.construction_surfaceview);
        surfaceView.backgroundColor = bgColor;
        // This is logged before the first layout pass, so the width here is 0.
        Log.v("constrActivity onCreate", "surface width is " + surfaceView.getWidth());
        surfaceView.drawMode = constructionType;
    }                                                            // End of onCreate


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    private View rootView;
    private View controlsView;


    @Override
    public void onResume(){
        super.onResume();
        Log.v("onResume", "onResume called");
        // Runs on every resume, including after onPause has stopped and joined the drawing thread.
        surfaceView.setConstructionPoly(constructionPoly);
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.v("onPause", "onPause called");
        // Stops the drawing thread before the activity leaves the foreground; an interrupt while
        // joining only prints the trace.
        surfaceView.running = false;
        try{
            surfaceView.thread.join();
        }catch(InterruptedException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        Log.v("onWindowsFocusChanged", "window focus changed ");
        // IMMERSIVE_STICKY exists only from API 19; reapplying the flags whenever focus returns,
        // e.g. after a dialog closes, hides the bars again.
        if(sdkVersion >= Build.VERSION_CODES.KITKAT){
            if(hasFocus){
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN
                        |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    public void showConstructionDialog(View view){
        final Dialog dialog = new Dialog(this);

        // Manages background transparency
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.choose_construction_dialog);

        Button A = dialog.findViewById(R.id.construction_button_A);
        A.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // Each button dismisses the dialog, records its type in both fields, then stops
                // and joins the old thread before calling startConstruction, so the previous
                // drawing has ended first; the three handlers differ only in the type value and
                // C's log line.
                dialog.dismiss();
                constructionType = 1;
                surfaceView.drawMode = 1;
                surfaceView.running = false;
                try{
                    surfaceView.thread.join();
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
                surfaceView.startConstruction();
            }
        });

        Button B = dialog.findViewById(R.id.construction_button_B);
        B.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                dialog.dismiss();
                constructionType = 2;
                surfaceView.drawMode = 2;
                surfaceView.running = false;
                try{
                    surfaceView.thread.join();
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
                surfaceView.startConstruction();
            }
        });

        Button C = dialog.findViewById(R.id.construction_button_C);
        C.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                dialog.dismiss();
                Log.v("Constr Activity", "type C BUTTON WORKS");
                constructionType = 3;
                surfaceView.drawMode = 3;
                surfaceView.running = false;
                try{
                    surfaceView.thread.join();
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
                surfaceView.startConstruction();
            }
        });
        dialog.show();
    }

    /**
     * Opens the help layout; its OK button only dismisses it.
     */
    public void showHelp(View view){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.help_dialog);
        dialog.setTitle(getString(R.string.help_capitals));
        Button dialogButton = dialog.findViewById(R.id.dialogOKButton);                                         // Set up button to close dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void pauseThread(View view){
        // Only clears the flag and calls stopThread; unlike onPause, it does not join the thread
        // here.
        surfaceView.running = false;
        surfaceView.stopThread();
    }
}
