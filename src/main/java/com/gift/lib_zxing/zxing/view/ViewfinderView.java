/*
 * Works out a centred square from the current view size on every draw, paints translucent black
 * over everything outside it, then outlines the square with a 2 dp stroke.
 */
package com.gift.lib_zxing.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: a square scan frame in the middle, with the rest dimmed.
 */
public final class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Five eighths of the shorter side, in integer arithmetic: a 1080 by 1920 px view gives
        // size 675, left 202 and top 622.
        int size = Math.min(width, height) * 5 / 8;
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        // Top band, left and right strips as tall as the square, then the bottom band: together
        // they cover the outside once without overlap and leave the square undimmed.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, top + size, paint);
        canvas.drawRect(left + size, top, width, top + size, paint);
        canvas.drawRect(0, top + size, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels converted to pixels, so the outline looks the same
        // thickness on every screen.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF2DA5F0);
        canvas.drawRect(left, top, left + size, top + size, paint);
    }

    /**
     * Draws the frame again.
     */
    public void drawViewfinder() {
        invalidate();
    }
}
