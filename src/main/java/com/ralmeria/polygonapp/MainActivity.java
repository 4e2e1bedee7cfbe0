/*
 * Builds the main screen from activity_main and links the polygon surface with its controls. The
 * surface is handed its five seek bars and toggle button. One listener then writes the user's
 * moves of any bar into the polygon at the surface's selectedIndex. The construction button copies
 * the selected polygon's colour, radius and vertex count, plus the surface's background colour,
 * into an Intent for ConstructionActivity, and the shop button starts PurchaseActivity.
 */
package com.ralmeria.polygonapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The program's start: the spinning polygons, with a menu panel whose bars tune the selected
 * polygon and whose buttons open the construction screen and the shop.
 */
public class MainActivity extends AppCompatActivity {

    PolygonSurfaceView polygonView;
    View menuPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        polygonView = findViewById(R.id.polygon_surfaceview);
        menuPanel = findViewById(R.id.menu_panel);
        // The bars are stored on the surface view as well as wired here, which lets the view set
        // their progress for the polygon a touch selects; MainActivityTest checks size 105 and
        // sides 14 after selecting the first polygon.
        polygonView.sizeBar = findViewById(R.id.size_bar);
        polygonView.sidesBar = findViewById(R.id.sides_bar);
        polygonView.spinXBar = findViewById(R.id.spin_x_bar);
        polygonView.spinYBar = findViewById(R.id.spin_y_bar);
        polygonView.spinZBar = findViewById(R.id.spin_z_bar);
        polygonView.toggleButton = findViewById(R.id.menu_toggle_button);

        polygonView.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GONE also frees the panel's layout space, unlike INVISIBLE; a second click
                // restores VISIBLE.
                menuPanel.setVisibility(menuPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        // One listener serves all five bars and tells them apart by object identity.
        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Bars set by a touch on the surface only show the selected polygon's values.
                if (!fromUser) return;
                // Looked up on every change, so a bar edits whichever polygon is selected at that
                // moment.
                PolygonShape selected = polygonView.polygons[polygonView.selectedIndex];
                if (bar == polygonView.sizeBar) {
                    selected.radius = progress;
                    // a non-zero radiusChange makes the render loop rebuild and turn the vertices
                    selected.radiusChange = 1;
                } else if (bar == polygonView.sidesBar) {
                    selected.vertexCount = progress;
                    selected.sidesChange = 1;
                } else if (bar == polygonView.spinXBar) {
                    selected.speedX = progress;
                } else if (bar == polygonView.spinYBar) {
                    selected.speedY = progress;
                } else {
                    // Any bar other than the first four is taken as the Z spin bar; only the five
                    // bars get this listener, so this branch means spinZBar.
                    selected.speedZ = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        };
        polygonView.sizeBar.setOnSeekBarChangeListener(barListener);
        polygonView.sidesBar.setOnSeekBarChangeListener(barListener);
        polygonView.spinXBar.setOnSeekBarChangeListener(barListener);
        polygonView.spinYBar.setOnSeekBarChangeListener(barListener);
        polygonView.spinZBar.setOnSeekBarChangeListener(barListener);

        findViewById(R.id.construction_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PolygonShape selected = polygonView.polygons[polygonView.selectedIndex];
                Intent intent = new Intent(MainActivity.this, ConstructionActivity.class);
                // ConstructionActivity reads these keys; without them it falls back to black,
                // white, radius 200 and 15 vertices, as ConstructionActivityTest shows.
                intent.putExtra("backgroundColor", polygonView.backgroundColor);
                intent.putExtra("constructedPolyColor", selected.color);
                intent.putExtra("constructedPolyR", selected.radius);
                intent.putExtra("constructedPolyN", selected.vertexCount);
                startActivity(intent);
            }
        });
        findViewById(R.id.shop_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, PurchaseActivity.class));
            }
        });
    }

    /**
     * Hides the panel whatever its state, whereas the toggle only flips it.
     */
    public void hideAllMenus() {
        menuPanel.setVisibility(View.GONE);
    }
}
