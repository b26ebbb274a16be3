// Stand-in for the dialog animation library's BounceTopEnter: the dialog drops in from above and
// bounces into place.
package com.flyco.animation.BounceEnter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

import com.flyco.animation.BaseAnimatorSet;

/**
 * Enter animation: slides the view down from one own height above its place, overshooting a
 * little, in 500 ms.
 */
public class BounceTopEnter extends BaseAnimatorSet {

	@Override
	public void playOn(View view) {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);
		animation.setInterpolator(new OvershootInterpolator());
		view.startAnimation(animation);
	}
}
