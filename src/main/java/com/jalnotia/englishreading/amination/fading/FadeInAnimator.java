/*
 * Fades a view in by animating its alpha from 0 to 1, and makes it visible first so a hidden view
 * shows.
 */
package com.jalnotia.englishreading.amination.fading;

import android.animation.ObjectAnimator;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;

public class FadeInAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", 0, 1)
        );
        target.setVisibility(View.VISIBLE);

    }
}
