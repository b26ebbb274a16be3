/*
 * Per-request options read by FinalBitmap.doDisplay: the placeholder for loading, the image for a
 * missing address or failed load, and the animation played once the image is set.
 */
package com.ralnelin.jimihua.bitmap;

import android.graphics.Bitmap;
import android.view.animation.Animation;

/**
 * Display options of one FinalBitmap request: what to show while loading and on failure, and how
 * the loaded image comes in.
 */
public class BitmapDisplayConfig {
    /**
     * animationType: play the animation set by setAnimation
     */
    public static final int ANIMATION_TYPE_USER_DEFINED = 0;
    /**
     * animationType: fade the loaded image in
     */
    public static final int ANIMATION_TYPE_FADE_IN = 1;

    private Animation animation;
    /**
     * Defaults to 0, ANIMATION_TYPE_USER_DEFINED, so the setAnimation animation plays unless
     * fade-in is chosen; with neither set, nothing animates.
     */
    private int animationType;
    /**
     * May be null, which leaves the view empty while loading; a null loadfailBitmap does the same
     * on failure.
     */
    private Bitmap loadingBitmap;
    private Bitmap loadfailBitmap;

    public Animation getAnimation() {
        return animation;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public int getAnimationType() {
        return animationType;
    }

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    public Bitmap getLoadingBitmap() {
        return loadingBitmap;
    }

    public void setLoadingBitmap(Bitmap loadingBitmap) {
        this.loadingBitmap = loadingBitmap;
    }

    public Bitmap getLoadfailBitmap() {
        return loadfailBitmap;
    }

    public void setLoadfailBitmap(Bitmap loadfailBitmap) {
        this.loadfailBitmap = loadfailBitmap;
    }
}
