/*
 * Draws an evenly spaced gradient of the COLORS stops and computes the picked colour with the same
 * stops, so the colour reported for a touch matches the colour drawn under the thumb.
 * onSizeChanged must run before the first onDraw to give barPaint its shader, and onTouchEvent
 * moves thumbX, reports a colour and redraws.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of colours from white through the hues to black. Touching or dragging along it picks the
 * colour under the finger and reports it to the listener.
 */
public class ColorSeekBar extends View {
    /**
     * The gradient and colorAt both read this array, so reordering or adding stops changes the bar
     * and the picked colours together.
     */
    private static final int[] COLORS = {
            Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.BLACK
    };
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float thumbX;
    private OnColorChangeListener listener;

    public interface OnColorChangeListener {
        void onColorChanged(int color);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setColor(Color.DKGRAY);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(4f);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The colour at a fraction (0 to 1) of the bar's length, blended between its two nearest
     * colours.
     */
    private static int colorAt(float fraction) {
        // The fraction is clamped to 0..1 and scaled to stop units, for example 0.5 gives position
        // 3.5, which blends GREEN and CYAN halfway into rgb(0, 255, 128).
        float position = Math.max(0f, Math.min(1f, fraction)) * (COLORS.length - 1);
        // Capping index at length - 2 keeps index + 1 in range, so fraction 1 gives position 7,
        // index 6 and blend 1, which is pure BLACK.
        int index = Math.min((int) position, COLORS.length - 2);
        float blend = position - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * blend),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * blend),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * blend));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is rebuilt for each new width so its ends meet the view's edges, and null
        // positions space the stops evenly, as colorAt assumes.
        barPaint.setShader(new LinearGradient(0, 0, w, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, getHeight() / 4f, getWidth(), getHeight() * 3 / 4f, barPaint);
        // The radius is two pixels short of half the height, so the 4-pixel stroke, centred on the
        // circle, still fits inside the view.
        canvas.drawCircle(thumbX, getHeight() / 2f, getHeight() / 2f - 2f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // The clamp keeps the thumb on the bar and the fraction passed to colorAt within 0..1.
            thumbX = Math.max(0f, Math.min(getWidth(), event.getX()));
            // A zero width before layout would divide by zero.
            if (listener != null && getWidth() > 0) {
                listener.onColorChanged(colorAt(thumbX / getWidth()));
            }
            invalidate();
            // Returning true for ACTION_DOWN makes the view receive the following ACTION_MOVE
            // events.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
