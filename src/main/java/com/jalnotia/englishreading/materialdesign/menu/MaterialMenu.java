/*
 * Controls a menu icon holding one IconState. The set methods switch at once, and the animate
 * methods transform from what is shown now.
 */
package com.jalnotia.englishreading.materialdesign.menu;

import android.view.animation.Interpolator;

import com.jalnotia.englishreading.materialdesign.menu.MaterialMenuDrawable.AnimationState;
import com.jalnotia.englishreading.materialdesign.menu.MaterialMenuDrawable.IconState;

/**
 * A menu icon that shows one IconState and animates between them.
 */
public interface MaterialMenu {

    void setState(IconState state);

    IconState getState();

    void animateState(IconState state);

    void animatePressedState(IconState state);

    void setColor(int color);

    void setTransformationDuration(int duration);

    void setPressedDuration(int duration);

    void setInterpolator(Interpolator interpolator);

    void setRTLEnabled(boolean enabled);

    /**
     * Selects the state matching this animation offset.
     */
    void setTransformationOffset(AnimationState animationState, float value);

    MaterialMenuDrawable getDrawable();
}
