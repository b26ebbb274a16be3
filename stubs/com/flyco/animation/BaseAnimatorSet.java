// Stand-in for the dialog animation library's BaseAnimatorSet: the base of the show and dismiss
// animations handed to NormalDialog.
package com.flyco.animation;

import android.view.View;

/**
 * An animation a dialog plays on its content view. The base plays nothing.
 */
public abstract class BaseAnimatorSet {

	/**
	 * Plays the animation on the given view.
	 */
	public void playOn(View view) {
	}
}
