package com.jalnotia.englishreading.materialdesign.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.materialdesign.menu.MaterialMenuDrawable.AnimationState;
import com.jalnotia.englishreading.materialdesign.menu.MaterialMenuDrawable.IconState;
import com.jalnotia.englishreading.materialdesign.menu.MaterialMenuDrawable.Stroke;

/**
 * This class provides a basic implementation of MaterialMenu
 */
@SuppressWarnings("HardCodedStringLiteral")
public abstract class MaterialMenuBase implements MaterialMenu
{
    /** The state of the icon */
    private IconState currentState = IconState.BURGER;

    /** The drawable */
    private MaterialMenuDrawable drawable;

    /** Used to save the icon state in a Bundle */
    private static final String STATE_KEY = "material_menu_icon_state";

    /**
     * Sets up the Material Menu with a "strokeWidth" of 1.
     *
     * @param activity the {@link android.app.Activity} to attach the
     * 		Material Menu to.
     * @param color the color of the icon
     * @param stroke the stroke type of the icon
     * @param transformDuration the duration of animations (in milliseconds)
     * @param pressedDuration the duration of the press animation (in milliseconds)
     */
    public MaterialMenuBase(final Activity activity, final int color,
                            final Stroke stroke, final int transformDuration, final int pressedDuration) {

        // Built before the abstract hooks below run. Those hooks are called from this constructor,
        // so subclass fields set in their own declarations or constructors are not yet initialized
        // when they run.
        this.drawable = new MaterialMenuDrawable(activity, color, stroke, 1,
                transformDuration, pressedDuration);

        // Always called, whether or not an ActionBar is provided.
        setActionBarSettings(activity);

        if (providesActionBar()) {
            setupActionBar(activity);
        }
    }

    /**
     * Sets up the Material Menu and creates a drawable with default values for
     * all of the attributes.
     *
     * @param activity the {@link android.app.Activity} to attach the
     * 		Material Menu to.
     * @param color the color of the icon
     * @param stroke the stroke type of the icon
     */
    public MaterialMenuBase(final Activity activity, final int color,
                            final Stroke stroke) {
        // Defaults are 800 ms for transforms and 400 ms for the press animation.
        this(activity, color, stroke, 800, 400);
    }

    /**
     * Sets up the Material Menu and creates a drawable with default values for
     * all of the attributes.
     *
     * @param activity the {@link android.app.Activity} to attach the
     * 		Material Menu to.
     * @param color the color of the icon
     * @param stroke the stroke type of the icon
     * @param transformDuration the duration of any transform animation in
     * 		milliseconds
     */
    public MaterialMenuBase(final Activity activity,
                            final int color, final Stroke stroke, final int transformDuration) {

        // The press animation keeps its 400 ms default.
        this(activity, color, stroke, transformDuration, 400);
    }

    /**
     * Sets up the ActionBar by changing margins and etc
     *
     * @param activity the {@link android.app.Activity} to use to get access to
     * 		the layout params
     */
    private void setupActionBar(final Activity activity) {

        View homeButton = getActionBarHomeView(activity);
        View upButton = getActionBarUpView(activity);

        // With an ActionBar, both views are required; otherwise construction fails with this
        // exception.
        if (homeButton == null || upButton == null) {
            throw new IllegalStateException("Could not find ActionBar views");
        }

        // set proper margins so it all aligns with the menu icon
        ViewGroup.MarginLayoutParams homeParams = (ViewGroup.MarginLayoutParams) homeButton
                .getLayoutParams();

        // Only the top, bottom and left margins are cleared; the right margin is left as it was.
        homeParams.bottomMargin = 0;
        homeParams.topMargin = 0;
        homeParams.leftMargin = 0;

        homeButton.setLayoutParams(homeParams);

        // change the up arrow margin
        ViewGroup.MarginLayoutParams upParams = (ViewGroup.MarginLayoutParams) upButton
                .getLayoutParams();

        // Only the left margin is set from the dimension; the right margin is forced to 0.
        upParams.leftMargin = activity.getResources().getDimensionPixelSize(
                R.dimen.eaglecs_lib_materialdesign_tab_mm_up_arrow_margin);
        upParams.rightMargin = 0;

        upButton.setLayoutParams(upParams);
    }

    /**
     * currentState is tracked here so that onSaveInstanceState can store it. Every state change in
     * this class updates it.
     */
    @Override
    public final void setState(final IconState state) {
        this.currentState = state;
        getDrawable().setIconState(state);
    }

    @Override
    public final IconState getState() {
        // Reads the drawable's own state, not the currentState field.
        return getDrawable().getIconState();
    }

    @Override
    public final void animateState(final IconState state) {
        this.currentState = state;
        getDrawable().animateIconState(state, false);
    }

    @Override
    public final void animatePressedState(final IconState state) {
        this.currentState = state;
        getDrawable().animateIconState(state, true);
    }

    @Override
    public final void setColor(final int color) {
        getDrawable().setColor(color);
    }

    @Override
    public final void setTransformationDuration(final int duration) {
        getDrawable().setTransformationDuration(duration);
    }

    @Override
    public final void setPressedDuration(final int duration) {
        getDrawable().setPressedDuration(duration);
    }

    @Override
    public final void setInterpolator(final Interpolator interpolator) {
        getDrawable().setInterpolator(interpolator);
    }

    @Override
    public final void setRTLEnabled(final boolean enabled) {
        getDrawable().setRTLEnabled(enabled);
    }

    @Override
    public final void setTransformationOffset(
            final AnimationState animationState, final float value) {
        // The drawable returns the state matching the new offset, and that state is kept for
        // saving.
        this.currentState = getDrawable().setTransformationOffset(
                animationState, value);
    }

    @Override
    public final MaterialMenuDrawable getDrawable() {
        return this.drawable;
    }

    /**
     * ignore touch when pressed
     *
     * @param draw whether the drawable should never draw the touch feedback
     */
    public final void setNeverDrawTouch(final boolean draw) {
        getDrawable().setNeverDrawTouch(draw);
    }

    /**
     * Stores the enum name, so renaming an IconState constant breaks restoring earlier saved
     * state.
     */
    public void onSaveInstanceState(final Bundle outState) {

        outState.putString(STATE_KEY, this.currentState.name());
    }

    /**
     * A null bundle leaves the state unchanged, and a missing key restores BURGER. An unknown name
     * makes valueOf throw IllegalArgumentException.
     */
    public void syncState(final Bundle savedInstanceState) {

        if (savedInstanceState != null) {

            String strState = savedInstanceState.getString(STATE_KEY);

            if (strState == null) {
                strState = MaterialMenuDrawable.IconState.BURGER.name();
            }

            // Applied without animation.
            setState(MaterialMenuDrawable.IconState.valueOf(strState));
        }
    }

    /**
     * Returns the view for the home button
     *
     * @param activity the activity to find the views
     * @return the view for the ActionBar home button. If no ActionBar can be
     * 		found, then it will return <code>null</code>
     */
    protected abstract View getActionBarHomeView(Activity activity);

    /**
     * Returns the view for the up button
     *
     * @param activity the activity to find the views
     * @return the view for the ActionBar up button. If no ActionBar can be
     * 		found, then it will return <code>null</code>
     */
    protected abstract View getActionBarUpView(Activity activity);

    /**
     * Used to set up settings for the ActionBar (if it exists)
     *
     * @param activity the activity to get any views if necessary
     */
    protected abstract void setActionBarSettings(Activity activity);

    /**
     * Used to check if an ActionBar exists
     *
     * @return <code>true</code> if there is an ActionBar for this activity,
     * 		<code>false</code> otherwise
     */
    protected abstract boolean providesActionBar();

}
