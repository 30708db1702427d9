/*
 * All drawing goes through one Matrix. resetZoom rebuilds it to fit and centre the drawable,
 * zoomBy post-scales it around a focus point within 1x to 3x, and a scroll post-translates it.
 * Both zoomBy and scroll then call applyMatrix, which pulls the picture back into place before
 * setImageMatrix. The current zoom is the matrix's x scale divided by mBaseScale, the fit scale
 * from the last reset. A new drawable, resource, URI or view size resets the zoom, and
 * onTouchEvent feeds both detectors and decides whether the parent may intercept.
 */
package com.ixvinor.widgets.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An ImageView whose picture fits the view and can be zoomed: pinch to scale (1x to 3x), double tap
 * to switch between 1x and 2x at the tapped point, drag to move a zoomed picture. A confirmed
 * single tap (after the double-tap timeout) calls the {@link OnPhotoTapListener}.
 */
public class ZoomImageView extends ImageView {

    /**
     * Upper bound for getCurrentScale; zoomBy clamps its factor so the product never passes it.
     */
    private static final float MAX_SCALE = 3f;
    /**
     * A double tap aims for this absolute zoom, not a step above the current one.
     */
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * The only matrix the view draws with; every change to it ends in setImageMatrix.
     */
    private Matrix mMatrix;
    /**
     * Fit scale set by resetZoom; dividing the matrix scale by it gives the zoom relative to the
     * fitted picture.
     */
    private float mBaseScale = 1f;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private OnPhotoTapListener mPhotoTapListener;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMatrix = new Matrix();
        // This calls super because this class's own setScaleType does nothing. ImageView applies
        // setImageMatrix only with ScaleType.MATRIX.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the previous event, so each event multiplies
                // the zoom; for example, 1.1 at 2x aims for 2.2.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to report scroll, double tap and
                // confirmed single tap for this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The threshold is 1.01 rather than 1 to allow for float error after zooming back
                // down, so a picture at fitted size cannot be dragged.
                if (getCurrentScale() > 1.01f) {
                    // distanceX and distanceY are the previous position minus the new one, so they
                    // are negated to move the picture with the finger.
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 1.5x a double tap zooms to 2x; at 1.5x or more it returns to the fitted
                // size.
                if (getCurrentScale() < 1.5f) {
                    // Dividing by the current zoom lands exactly on 2x: at 1.2x the factor is 2 /
                    // 1.2 ≈ 1.67.
                    zoomBy(DOUBLE_TAP_SCALE / getCurrentScale(), e.getX(), e.getY());
                } else {
                    resetZoom();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mPhotoTapListener != null) {
                    RectF rect = getDisplayRect();
                    float x = e.getX();
                    float y = e.getY();
                    if (rect != null && rect.width() > 0 && rect.height() > 0) {
                        // Normalised position: a tap at x = 300 on a picture spanning 100 to 500
                        // gives (300 - 100) / 400 = 0.5. Without a rectangle of positive size, raw
                        // view pixels are passed instead.
                        x = (e.getX() - rect.left) / rect.width();
                        y = (e.getY() - rect.top) / rect.height();
                    }
                    mPhotoTapListener.onPhotoTap(ZoomImageView.this, x, y);
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /**
     * Any scale type set from code or XML is dropped, so MATRIX stays in effect.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // Always drawn through the zoom matrix.
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture has its own size, so the fit scale and centring are computed again and any
        // zoom is dropped.
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so a resize computes it again and drops any zoom or
        // pan.
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            // With no picture, touches go to normal ImageView handling.
            return super.onTouchEvent(event);
        }
        // The scale detector runs first, so a scroll handled for the same event already sees the
        // updated zoom.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // A zoomed picture keeps the drag; a ViewPager parent may page only at 1x.
        ViewParent parent = getParent();
        if (parent != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                // Releasing the parent when the gesture ends lets the next gesture start with
                // interception allowed.
                parent.requestDisallowInterceptTouchEvent(false);
            } else {
                // For example, at 1x with one finger the parent may intercept; with a second
                // finger down, or above 1.01x, it may not.
                parent.requestDisallowInterceptTouchEvent(getCurrentScale() > 1.01f || event.getPointerCount() > 1);
            }
        }
        // Consuming every event keeps the later moves and the up arriving here.
        return true;
    }

    /**
     * Zoom relative to the fitted picture (1 = fitted).
     */
    public float getCurrentScale() {
        // mMatrix is null only while the superclass constructor runs; 1 is returned then.
        if (mMatrix == null) {
            return 1f;
        }
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Only the x scale is read because every scale applied here is uniform. With a fit of 0.5,
        // a matrix scale of 1.0 reads as 2x.
        return values[Matrix.MSCALE_X] / mBaseScale;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        float current = getCurrentScale();
        float target = current * factor;
        // Clamp example: at 2.5x a factor of 1.5 would give 3.75, so the factor becomes 3 / 2.5 =
        // 1.2. Below 1x the factor becomes 1 / current, which lands on the fitted size.
        if (target < 1f) {
            factor = 1f / current;
        } else if (target > MAX_SCALE) {
            factor = MAX_SCALE / current;
        }
        // Scaling about the focus point keeps that point still on screen, before applyMatrix pulls
        // the edges into place.
        mMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /**
     * Fits the picture in the view, centred (the 1x state).
     */
    private void resetZoom() {
        if (mMatrix == null) {
            // Called from the ImageView constructor before this class is set up.
            return;
        }
        Drawable drawable = getDrawable();
        // The area to fit excludes the view's padding.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Resetting first discards any earlier zoom or pan, including on the early return below.
        mMatrix.reset();
        // Without a measured view or a drawable with a size there is nothing to fit, so the
        // identity matrix and a base scale of 1 are used.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            mBaseScale = 1f;
            setImageMatrix(mMatrix);
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // The smaller ratio fits the whole picture: 1000x500 in a 400x400 area gives min(0.4, 0.8)
        // = 0.4, or 400x200 on screen.
        mBaseScale = Math.min(viewWidth / dw, viewHeight / dh);
        mMatrix.postScale(mBaseScale, mBaseScale);
        // Continuing that example, the leftover space is split: (400 - 400) / 2 = 0 across and
        // (400 - 200) / 2 = 100 down.
        mMatrix.postTranslate((viewWidth - dw * mBaseScale) / 2f, (viewHeight - dh * mBaseScale) / 2f);
        setImageMatrix(mMatrix);
    }

    /**
     * Keeps the picture centred when smaller than the view and its edges on the view's edges when
     * larger, then draws with the matrix.
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = 0;
            float dy = 0;
            // A side no larger than the view is centred; a picture 200 px wide in a 400 px view
            // moves to left = 100.
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            mMatrix.postTranslate(dx, dy);
        }
        // The matrix is applied even when there is no drawable, so the view always shows the
        // current matrix.
        setImageMatrix(mMatrix);
    }

    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || mMatrix == null) {
            return null;
        }
        // A drawable with no intrinsic size reports -1, giving a rectangle of non-positive width;
        // the tap handler then falls back to raw coordinates.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // mapRect turns the drawable's bounds into on-screen bounds under the current matrix.
        mMatrix.mapRect(rect);
        return rect;
    }

    public interface OnPhotoTapListener {
        /**
         * @param view the ZoomImageView
         * @param x    tap position across the shown picture (0 = left edge, 1 = right edge)
         * @param y    tap position down the shown picture (0 = top edge, 1 = bottom edge)
         */
        void onPhotoTap(View view, float x, float y);
    }
}
