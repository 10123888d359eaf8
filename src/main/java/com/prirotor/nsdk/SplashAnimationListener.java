/*
 * Moves on from a splash animation to the game: when the animation ends it calls startGameActivity
 * on the activity it was built with, and it ignores the start and repeat events.
 */
package com.prirotor.nsdk;

import android.view.animation.Animation;

class SplashAnimationListener implements Animation.AnimationListener {
    final NSdkSplashActivity activity;

    SplashAnimationListener(NSdkSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.startGameActivity();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
