package com.valvovex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn in code: a rounded track, green when on and grey when off, with a white
 * knob at the right end when on and at the left end when off.
 *
 * Which changes reach the OnToggleChanged listener:
 * - a tap flips the switch and reports the new state;
 * - setToggleOn() / setToggleOff() report when they change the state (a purchase ends in
 *   setToggleOn(), and the listener saves it);
 * - setToggle(boolean) only shows a state and never reports, so a listener may call it for its
 *   own switch without coming back into itself.
 * A disabled switch ignores taps, as any disabled view, and is drawn faded.
 */
public class MyToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private static final int COLOR_ON = 0xFF4CAF50;
    private static final int COLOR_OFF = 0xFFBDBDBD;
    private static final int COLOR_KNOB = Color.WHITE;
    private static final int COLOR_KNOB_EDGE = 0xFF9E9E9E;
    // Size used for wrap_content, in dp.
    private static final int DEFAULT_WIDTH_DP = 60;
    private static final int DEFAULT_HEIGHT_DP = 34;

    private boolean toggleOn = false;
    private OnToggleChanged listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public MyToggleButton(Context context) {
        super(context);
        setClickable(true);
    }

    public MyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public MyToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    /**
     * Shows the state without telling the listener.
     */
    public void setToggle(boolean on) {
        toggleOn = on;
        invalidate();
    }

    public void setToggleOn() {
        changeTo(true);
    }

    public void setToggleOff() {
        changeTo(false);
    }

    @Override
    public boolean performClick() {
        changeTo(!toggleOn);
        return super.performClick();
    }

    private void changeTo(boolean on) {
        if (toggleOn == on) {
            return;
        }
        setToggle(on);
        if (listener != null) {
            listener.onToggle(on);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(DEFAULT_WIDTH_DP * density), widthMeasureSpec),
                resolveSize(Math.round(DEFAULT_HEIGHT_DP * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float width = right - left;
        // In a box taller than the switch's own shape the track keeps that shape, centred.
        float height = Math.min(getHeight() - getPaddingTop() - getPaddingBottom(),
                width * DEFAULT_HEIGHT_DP / DEFAULT_WIDTH_DP);
        if (width <= 0 || height <= 0) {
            return;
        }
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2f;
        float radius = height / 2f;
        int alpha = isEnabled() ? 255 : 110;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(toggleOn ? COLOR_ON : COLOR_OFF);
        paint.setAlpha(alpha);
        track.set(left, top, right, top + height);
        canvas.drawRoundRect(track, radius, radius, paint);

        float knobRadius = radius * 0.85f;
        float knobX = toggleOn ? right - radius : left + radius;
        float knobY = top + radius;
        paint.setColor(COLOR_KNOB);
        paint.setAlpha(alpha);
        canvas.drawCircle(knobX, knobY, knobRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1f, height / 34f));
        paint.setColor(COLOR_KNOB_EDGE);
        paint.setAlpha(alpha);
        canvas.drawCircle(knobX, knobY, knobRadius, paint);
    }
}
