// Stand-in for the dialog animation library's SlideBottomExit: the dismiss animation.
package com.flyco.animation.SlideExit;

import com.flyco.animation.BaseAnimatorSet;

/**
 * Exit animation. A dialog closes as soon as dismiss() is called, so there is nothing to play.
 */
public class SlideBottomExit extends BaseAnimatorSet {
}
