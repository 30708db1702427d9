/*
 * A SurfaceView that asks to be as large as the screen. Each constructor calls init, which reads
 * the default display's width and height once. onMeasure then requests that size, bounded by the
 * parent's measure spec.
 */
package com.uuzuche.lib_zxing.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceView;
import android.view.WindowManager;

public class QCSurfaceView extends SurfaceView
{
    Point screenResolution;

    public QCSurfaceView(Context context)
    {
        super(context);
        init();
    }


    void init()
    {
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        // Captured only at construction, so a later rotation does not update these values.
        screenResolution = new Point(display.getWidth(), display.getHeight());
    }

    public QCSurfaceView(Context context, AttributeSet attrs)
    {

        super(context, attrs);
        init();
    }

    public QCSurfaceView(Context context, AttributeSet attrs, int defStyleAttr)
    {

        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //设置SurfaceView的实际大小为屏幕的大小
        int screenWidth = screenResolution.x;
        int screenHeight = screenResolution.y;
        // resolveSize returns the spec size for EXACTLY, min(screen, spec) for AT_MOST, and the
        // screen size for UNSPECIFIED. For example, a 1080 screen width under AT_MOST 720 gives
        // 720.
        int width = resolveSize(screenWidth, widthMeasureSpec);
        int height = resolveSize(screenHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
