/*
 * Fades a view out by animating its alpha from 1 to 0; visibility is left unchanged, so the view
 * keeps its place in the layout.
 */
package com.jalnotia.englishreading.amination.fading;

import android.animation.ObjectAnimator;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;

public class FadeOutAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", 1, 0)
        );
    }
}
