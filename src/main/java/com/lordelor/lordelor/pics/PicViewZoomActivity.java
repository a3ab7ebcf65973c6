/*
 * Shows the picture named by the "picture_view_url" extra through the
 * shared image cache. A pinch scales it around the fingers and a double tap doubles it around the
 * tap, or returns it to fit the screen when already zoomed.
 */
package com.lordelor.lordelor.pics;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.lordelor.lordelor.base.UmengBaseActivity;

public class PicViewZoomActivity extends UmengBaseActivity {

    private ImageView imageView;
    private final Matrix matrix = new Matrix();
    private boolean isZoomed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        IMAGE_SD_CACHE.get(getIntent().getStringExtra("picture_view_url"), imageView);

        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(this,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        final GestureDetector gestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (isZoomed) {
                            // Back to the fitted picture.
                            isZoomed = false;
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        } else {
                            zoom(2f, e.getX(), e.getY());
                        }
                        return true;
                    }
                });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * The first zoom starts from the fitted picture's matrix, then the view switches to the matrix
     * scale type.
     */
    private void zoom(float factor, float focusX, float focusY) {
        if (!isZoomed) {
            isZoomed = true;
            matrix.set(imageView.getImageMatrix());
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
        }
        matrix.postScale(factor, factor, focusX, focusY);
        imageView.setImageMatrix(matrix);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getPageName() {
        return "PicViewZoomActivity";
    }
}
