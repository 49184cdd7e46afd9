package com.jalnotia.englishreading.materialdesign.menu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

/**
 * Draws a menu icon as three lines on a 24 x 24 grid. Every IconState is a set of three lines;
 * a transformation moves each line end from where it is drawn now to where the new state has it.
 */
public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        // x1, y1, x2, y2 of the three lines
        BURGER(3, 6, 21, 6, 3, 12, 21, 12, 3, 18, 21, 18),
        ARROW(4, 12, 11, 5, 4, 12, 20, 12, 4, 12, 11, 19);

        private final float[] points;

        IconState(float... points) {
            this.points = points;
        }
    }

    public enum AnimationState {
        BURGER_ARROW
    }

    public enum Stroke {
        /** 2 dp */
        THIN(2);

        private final int strokeWidth;

        Stroke(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }
    }

    private static final int SIZE = 24;

    private final float density;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private IconState iconState = IconState.BURGER;
    private final float[] current = IconState.BURGER.points.clone();
    private final float[] from = new float[12];
    private float[] to = IconState.BURGER.points;

    private final ValueAnimator transformAnimator = ValueAnimator.ofFloat(0f, 1f);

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

        transformAnimator.setDuration(transformDuration);
        transformAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            lerp(from, to, fraction, current);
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

        for (int i = 0; i < current.length; i += 4) {
            canvas.drawLine(left + current[i] * unit, top + current[i + 1] * unit,
                    left + current[i + 2] * unit, top + current[i + 3] * unit, linePaint);
        }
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
        transformAnimator.start();
    }

    /**
     * Shows the state of BURGER_ARROW nearer to the offset (0 = BURGER, 1 = ARROW) and returns it.
     */
    public IconState setTransformationOffset(AnimationState animationState, float value) {
        setIconState(value < 0.5f ? IconState.BURGER : IconState.ARROW);
        return iconState;
    }

    public void setColor(int color) {
        int alpha = linePaint.getAlpha();
        linePaint.setColor(color);
        linePaint.setAlpha(alpha);
        invalidateSelf();
    }

    public void setTransformationDuration(int duration) {
        transformAnimator.setDuration(duration);
    }

    public void setPressedDuration(int duration) {
    }

    public void setInterpolator(Interpolator interpolator) {
        transformAnimator.setInterpolator(interpolator);
    }

    public void setRTLEnabled(boolean enabled) {
    }

    // no press circle is drawn
    public void setNeverDrawTouch(boolean neverDrawTouch) {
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
