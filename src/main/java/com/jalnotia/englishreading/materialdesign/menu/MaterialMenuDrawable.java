package com.jalnotia.englishreading.materialdesign.menu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.Locale;

/**
 * Draws a menu icon as three lines on a 24 x 24 grid. Every IconState is a set of three lines;
 * a transformation moves each line end from where it is drawn now to where the new state has it.
 */
public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        // x1, y1, x2, y2 of the three lines. X and CHECK lay their third line over another one.
        BURGER(3, 6, 21, 6, 3, 12, 21, 12, 3, 18, 21, 18),
        ARROW(4, 12, 11, 5, 4, 12, 20, 12, 4, 12, 11, 19),
        X(5, 5, 19, 19, 8, 8, 16, 16, 5, 19, 19, 5),
        CHECK(4, 13, 9, 18, 9, 18, 20, 7, 12, 15, 17, 10);

        private final float[] points;

        IconState(float... points) {
            this.points = points;
        }
    }

    public enum AnimationState {
        BURGER_ARROW(IconState.BURGER, IconState.ARROW),
        BURGER_X(IconState.BURGER, IconState.X),
        ARROW_X(IconState.ARROW, IconState.X),
        ARROW_CHECK(IconState.ARROW, IconState.CHECK),
        BURGER_CHECK(IconState.BURGER, IconState.CHECK),
        X_CHECK(IconState.X, IconState.CHECK);

        private final IconState first;
        private final IconState second;

        AnimationState(IconState first, IconState second) {
            this.first = first;
            this.second = second;
        }
    }

    public enum Stroke {
        /** 3 dp */
        REGULAR(3),
        /** 2 dp */
        THIN(2),
        /** 1 dp */
        EXTRA_THIN(1);

        private final int strokeWidth;

        Stroke(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }
    }

    private static final int SIZE = 24;

    private final float density;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint touchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private IconState iconState = IconState.BURGER;
    private final float[] current = IconState.BURGER.points.clone();
    private final float[] from = new float[12];
    private float[] to = IconState.BURGER.points;

    private final ValueAnimator transformAnimator = ValueAnimator.ofFloat(0f, 1f);
    private final ValueAnimator pressedAnimator = ValueAnimator.ofFloat(0f, 1f);
    private float pressedProgress;
    private boolean neverDrawTouch;
    private boolean rtlEnabled;

    /**
     * @param strokeWidth multiplies the width of the given stroke (1 keeps it)
     */
    public MaterialMenuDrawable(Context context, int color, Stroke stroke, int strokeWidth,
                                int transformDuration, int pressedDuration) {
        density = context.getResources().getDisplayMetrics().density;

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(stroke.strokeWidth * strokeWidth * density);
        linePaint.setColor(color);
        touchPaint.setStyle(Paint.Style.FILL);
        touchPaint.setColor(color);

        transformAnimator.setDuration(transformDuration);
        transformAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            lerp(from, to, fraction, current);
            invalidateSelf();
        });

        pressedAnimator.setDuration(pressedDuration);
        pressedAnimator.addUpdateListener(animation -> {
            pressedProgress = animation.getAnimatedFraction() >= 1f ? 0f : (float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    private static void lerp(float[] a, float[] b, float fraction, float[] out) {
        for (int i = 0; i < out.length; i++) {
            out[i] = a[i] + (b[i] - a[i]) * fraction;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float unit = Math.min(bounds.width(), bounds.height()) / (float) SIZE;
        float left = bounds.exactCenterX() - unit * SIZE / 2;
        float top = bounds.exactCenterY() - unit * SIZE / 2;

        canvas.save();
        if (rtlEnabled && TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            canvas.scale(-1f, 1f, bounds.exactCenterX(), bounds.exactCenterY());
        }

        if (!neverDrawTouch && pressedProgress > 0f) {
            // A circle that grows and fades while the press animation runs.
            touchPaint.setAlpha((int) (0x40 * (1f - pressedProgress)));
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                    unit * SIZE / 2 * pressedProgress, touchPaint);
        }

        for (int i = 0; i < current.length; i += 4) {
            canvas.drawLine(left + current[i] * unit, top + current[i + 1] * unit,
                    left + current[i + 2] * unit, top + current[i + 3] * unit, linePaint);
        }
        canvas.restore();
    }

    public void setIconState(IconState state) {
        transformAnimator.cancel();
        iconState = state;
        to = state.points;
        System.arraycopy(state.points, 0, current, 0, current.length);
        invalidateSelf();
    }

    public IconState getIconState() {
        return iconState;
    }

    /**
     * Moves from what is drawn now to the given state. The new state is reported at once, so a
     * second call during the animation turns it around.
     */
    public void animateIconState(IconState state, boolean drawTouch) {
        transformAnimator.cancel();
        System.arraycopy(current, 0, from, 0, from.length);
        iconState = state;
        to = state.points;
        if (drawTouch && !neverDrawTouch) {
            pressedAnimator.cancel();
            pressedAnimator.start();
        }
        transformAnimator.start();
    }

    /**
     * Draws the pair at the given offset (0 = first state, 1 = second) and returns the state it is
     * nearer to, which becomes the icon state.
     */
    public IconState setTransformationOffset(AnimationState animationState, float value) {
        transformAnimator.cancel();
        float fraction = Math.max(0f, Math.min(1f, value));
        lerp(animationState.first.points, animationState.second.points, fraction, current);
        iconState = fraction < 0.5f ? animationState.first : animationState.second;
        to = iconState.points;
        invalidateSelf();
        return iconState;
    }

    public void setColor(int color) {
        int alpha = linePaint.getAlpha();
        linePaint.setColor(color);
        linePaint.setAlpha(alpha);
        touchPaint.setColor(color);
        invalidateSelf();
    }

    public void setTransformationDuration(int duration) {
        transformAnimator.setDuration(duration);
    }

    public void setPressedDuration(int duration) {
        pressedAnimator.setDuration(duration);
    }

    public void setInterpolator(Interpolator interpolator) {
        transformAnimator.setInterpolator(interpolator);
    }

    public void setRTLEnabled(boolean enabled) {
        rtlEnabled = enabled;
        invalidateSelf();
    }

    public void setNeverDrawTouch(boolean neverDrawTouch) {
        this.neverDrawTouch = neverDrawTouch;
        if (neverDrawTouch) {
            pressedAnimator.cancel();
            pressedProgress = 0f;
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (SIZE * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (SIZE * density);
    }

    @Override
    public void setAlpha(int alpha) {
        linePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        linePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
