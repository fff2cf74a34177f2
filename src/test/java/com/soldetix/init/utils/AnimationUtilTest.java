/*
 * Checks each AnimationUtil builder by sampling its transformation at its last moment: scale,
 * alpha and total duration. The view variants start the animation on the view, and the 2 variants
 * return it.
 */
package com.soldetix.init.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The grow and shrink animations, started on a view or returned. */
@RunWith(RobolectricTestRunner.class)
public class AnimationUtilTest {

    @Test
    public void growAndShrinkStartedOrReturned() {
        View view = new View(Robolectric.buildActivity(Activity.class).setup().get());
        // smallFromBig ends at full size and full opacity after 300 ms. bigFromSmall ends scaled
        // to 0 with alpha 0.3, and a null view is accepted without an exception.
        AnimationUtil.smallFromBigAnimation(view);
        assertTrue(view.getAnimation() instanceof AnimationSet);
        assertEnd(view.getAnimation(), 300, 1f, 1f);
        AnimationUtil.bigFromSmallAnimation(view);
        assertEnd(view.getAnimation(), 300, 0f, 0.3f);
        AnimationUtil.smallFromBigAnimation(null);

        assertEnd(AnimationUtil.smallFromBigAnimation2(), 200, 1f, 1f);
        assertEnd(AnimationUtil.bigFromSmallAnimation2(), 200, 0f, 1f);
    }

    /**
     * Sampling at time end after a start time of 0 gives the final state. Both scale entries and
     * alpha are compared within 0.01, and computeDurationHint must equal end, so offset plus
     * duration of the set reaches exactly that time.
     */
    private static void assertEnd(Animation animation, long end, float scale, float alpha) {
        Transformation t = new Transformation();
        animation.initialize(100, 100, 100, 100);
        animation.setStartTime(0);
        animation.getTransformation(end, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        assertEquals(scale, m[Matrix.MSCALE_X], 0.01f);
        assertEquals(scale, m[Matrix.MSCALE_Y], 0.01f);
        assertEquals(alpha, t.getAlpha(), 0.01f);
        assertEquals(end, animation.computeDurationHint());
    }
}
