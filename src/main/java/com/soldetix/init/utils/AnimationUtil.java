/*
 * Builds pop-in and pop-out effects for a view by pairing a scale with a fade in one AnimationSet,
 * scaling about a pivot at 55% of the view's width and height. The two void methods start the set
 * on the given view themselves, while the methods ending in 2 build and return an Animation for
 * the caller to start.
 */
package com.soldetix.init.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class AnimationUtil {

    // ScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue)
    // 缩放中心点相对于控件自身，位于 0.55f 处
    //内部控件由小变大并渐显
    public static void smallFromBigAnimation(View view) {
        // Scales from 0 to full size on both axes; for a 200 by 100 pixel view the pivot sits at
        // (110, 55), just right of and below the centre.
        ScaleAnimation smallFromBigAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF,0.55f, Animation.RELATIVE_TO_SELF,0.55f);
        smallFromBigAnimation.setDuration(200);

        AlphaAnimation alphaAppear = new AlphaAnimation(0.0f, 1.0f);
        alphaAppear.setDuration(300);

        // Passing true makes both children share the set's interpolator; the set lasts as long as
        // its longest child, so the scale ends at 200 ms while the fade runs on to 300 ms.
        AnimationSet animationSet = new AnimationSet(true);

        animationSet.addAnimation(smallFromBigAnimation);
        animationSet.addAnimation(alphaAppear);

        // A null view is skipped without error.
        if (view != null){
            view.startAnimation(animationSet);      //启动动画啦
        }
    }

    public static void bigFromSmallAnimation(View view){
        // Shrinks from full size to nothing about the same pivot; fillAfter stays at its default,
        // so the view shows at normal size again once the set ends unless the caller hides it.
        ScaleAnimation bigFromSmallAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF,0.55f,
                Animation.RELATIVE_TO_SELF,0.55f);
        bigFromSmallAnimation.setDuration(200);

        // Fades only down to 30% opacity, not to fully transparent.
        AlphaAnimation alphaDisappear = new AlphaAnimation(1f, 0.3f);
        alphaDisappear.setDuration(300);

        AnimationSet animationSet = new AnimationSet(true);

        animationSet.addAnimation(bigFromSmallAnimation);
        animationSet.addAnimation(alphaDisappear);

        if (view != null){
            view.startAnimation(animationSet);
        }

    }

    /**
     * 返回由小变大的缩放动画
     */

    public static Animation smallFromBigAnimation2() {
        ScaleAnimation smallFromBigAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF,0.55f, Animation.RELATIVE_TO_SELF,0.55f);
        smallFromBigAnimation.setDuration(200);

        AlphaAnimation alphaAppear = new AlphaAnimation(0.0f, 1.0f);
        alphaAppear.setDuration(3000);

        AnimationSet animationSet = new AnimationSet(true);

        animationSet.addAnimation(smallFromBigAnimation);
        animationSet.addAnimation(alphaAppear);

        return smallFromBigAnimation;

    }

    public static Animation bigFromSmallAnimation2(){
        ScaleAnimation bigFromSmallAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF,0.55f,
                Animation.RELATIVE_TO_SELF,0.55f);
        bigFromSmallAnimation.setDuration(200);

        AlphaAnimation alphaDisappear = new AlphaAnimation(1f, 0.3f);
        alphaDisappear.setDuration(3000);
        AnimationSet animationSet = new AnimationSet(true);

        animationSet.addAnimation(bigFromSmallAnimation);
        animationSet.addAnimation(alphaDisappear);
        return bigFromSmallAnimation;

    }
}
