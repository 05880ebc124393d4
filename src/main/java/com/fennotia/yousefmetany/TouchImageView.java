/*
 * Lets a picture be zoomed with two fingers and panned with one finger. The ScaleGestureDetector
 * passes each pinch step to zoomBy. zoomBy keeps zoom between 1 and MAX_ZOOM and updates
 * zoomMatrix, switching between FIT_CENTER (zoom 1) and MATRIX (zoomed). onTouchEvent feeds every
 * event to the detector first, then pans by translating the same matrix. On each event it tells
 * the parent whether it may take over the drag. SimpleTarget1 lets Glide put a loaded bitmap on
 * the view.
 */
package com.fennotia.yousefmetany;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * An image the user zooms with two fingers, from its fitted size up to MAX_ZOOM times, and pans
 * with one finger while zoomed. At the fitted size it leaves the drag to its parent, so a pager
 * still pages.
 */
public class TouchImageView extends AppCompatImageView {
    /**
     * The cap on zoom, as a multiple of the fitted size.
     */
    static final float MAX_ZOOM = 4f;

    /**
     * Receives every touch event before the pan logic, so isInProgress is current for that event.
     */
    private final ScaleGestureDetector scaleDetector;
    /**
     * The view's transform while zoomed. It only takes effect under ScaleType.MATRIX.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * The scale relative to the fitted picture, always between 1 and MAX_ZOOM. Exactly 1 means
     * FIT_CENTER is in use.
     */
    private float zoom = 1f;
    /**
     * The pointer position from the previous event, used to compute pan deltas.
     */
    private float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the span ratio since the last scale event, so zoomBy multiplies it
                // into zoom.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                // Returning true makes the detector measure the next factor from this event's span
                // rather than from the gesture's start.
                return true;
            }
        });
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Example: zoom 3 and factor 2 give 6, which is clamped to 4. A factor of 0.2 at zoom 3
        // gives 0.6, which is clamped to 1.
        float next = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        // The exact comparison works because Math.max returns the literal 1f when clamped. Going
        // back to FIT_CENTER also drops any pan.
        if (next == 1f) {
            zoom = 1f;
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        if (zoom == 1f) {
            // Zooming starts from the fitted picture.
            zoomMatrix.set(getImageMatrix());
            // Must come after the copy above: the fitted transform is read while FIT_CENTER still
            // produces it, so the picture does not jump when the mode changes.
            setScaleType(ScaleType.MATRIX);
        }
        // postScale applies the change in scale, not the total. Going from 2 to 3 scales by 1.5
        // about the focus point, which keeps the spot under the fingers in place.
        zoomMatrix.postScale(next / zoom, next / zoom, focusX, focusY);
        zoom = next;
        setImageMatrix(zoomMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only when zoomed, with one finger and no pinch running. lastX and lastY are
                // still updated below on every move, so the first pan after a pinch starts from
                // the latest position instead of jumping.
                if (zoom > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(zoomMatrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // When fitted with one finger down, the parent may intercept, so a pager can page. When
        // zoomed, or with two fingers down, events stay here. The request is renewed on every
        // event.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(zoom > 1f || event.getPointerCount() > 1);
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * The Glide target that puts the loaded bitmap on a TouchImageView.
     */
    public static class SimpleTarget1 extends CustomTarget<Bitmap> {
        private final TouchImageView view;

        public SimpleTarget1(TouchImageView view) {
            this.view = view;
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            // Only the bitmap changes. zoom and zoomMatrix keep their current values.
            view.setImageBitmap(resource);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            // Glide calls this when the request is cleared, so the bitmap is no longer shown. The
            // placeholder, possibly null, takes its place.
            view.setImageDrawable(placeholder);
        }
    }
}
