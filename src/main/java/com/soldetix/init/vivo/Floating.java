/*
 * Draggable floating logo shown in a panel window over the host activity. It snaps to the left or
 * right side when released and calls Init.showPrivilege on a tap. Builder gathers the activity,
 * bitmap and default side, and the constructor sets up the window params from saved settings and
 * adds the FloatingView. Touch handling runs down, then move, then up: move drags the window once
 * past a slop, and up picks a side and starts a ValueAnimator whose updates post a runnable that
 * steps x toward that side. hide stops the animation, saves side and y for the next construction,
 * and removes the view.
 */
package com.soldetix.init.vivo;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.soldetix.init.GdInit;

public class Floating {

    /**
     * Side values stored under LOCATION_X and passed to defaultLocation. LEFT is 0, so a builder
     * with no default set means left.
     */
    public static final int RIGHT = 1;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Bitmap mLogoRes;
    private final Interpolator mLinearInterpolator = new LinearInterpolator();
    private static final String LOCATION_X = "hintLocation";
    private static final String LOCATION_Y = "locationY";
    private static final int LEFT = 0;
    private WindowManager wManager;
    private WindowManager.LayoutParams wmParams;
    private final Context mActivity;
    private int mScreenWidth;
    private FloatingView mFloatLogo;
    private float mXInScreen;
    private float mYInScreen;
    private float mXDownInScreen;
    private float mYDownInScreen;
    private float mXInView;
    private float mYinview;
    /**
     * Side the logo rests on, LEFT or RIGHT. It is set on each release, read on every snap step
     * and saved by hide.
     */
    private int mHintLocation;
    private ValueAnimator valueAnimator;
    /**
     * Latest animated value, used by checkPosition as the pixel step, so the snap speeds up as the
     * animation runs.
     */
    private int mResetLocationValue;
    private int mStatusBarHeight;
    private int mDefaultLocation;
    /**
     * Set to true by updateViewPosition and the snap runnable while the window moves. openMenu
     * ignores taps while it is true.
     */
    private boolean isDraging = false;
    private LinearLayout tipsView = null;

    private Floating(Builder builder) {
        mHintLocation = mDefaultLocation;
        mLogoRes = builder.mLogoRes;
        mActivity = builder.mActivity;
        mDefaultLocation = builder.mDefaultLocation;
        if (mActivity == null)
            throw new IllegalArgumentException("Activity = null, or Activity is isFinishing ,or this Activity`s  token is bad");
        if (mLogoRes == null)
            throw new IllegalArgumentException("No logo found,you can setLogo/showWithLogo to set a FloatLogo ");
        // The window params must exist before initFloat adds the view with them.
        initFloatWindow();
        initFloat();
    }

    public void hide() {
        destoryFloat();
    }

    private void initFloatWindow() {

        wmParams = new WindowManager.LayoutParams();
        wManager = ((Activity) mActivity).getWindowManager();
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        if (wManager == null)
            throw new IllegalArgumentException("wManager = null, or Activity is isFinishing ,or this Activity`s  token is bad");
        DisplayMetrics metrics = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        int mScreenHeight = metrics.heightPixels;
        // No status-bar offset is used when getOri() returns 2.
        mStatusBarHeight = GdInit.infoBean.getOri() == 2 ? 0 : getStatusBarHeight();
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.gravity = Gravity.START | Gravity.TOP;
        // NOT_FOCUSABLE lets key input keep going to the activity beneath.
        wmParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mHintLocation = getSetting(LOCATION_X, mDefaultLocation);
        // The default y is a third of half the usable height. With a 1920px screen and a 60px
        // status bar: (1860 / 2) / 3 = 310.
        int defaultY = ((mScreenHeight - mStatusBarHeight) / 2) / 3;
        int y = getSetting(LOCATION_Y, defaultY);
        // The right side starts at twice the screen width, the same value the snap uses for the
        // right edge.
        if (mHintLocation == LEFT)
            wmParams.x = 0;
        else
            wmParams.x = mScreenWidth * 2;
        // A saved y of 0 is treated like no saved value and falls back to the default.
        if (y == 0 || y == defaultY)
            wmParams.y = defaultY;
        else
            wmParams.y = y;
        wmParams.alpha = 1.0f;
        wmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

    }

    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Reads the platform's status_bar_height dimension, giving 0 when the resource is absent.
        int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            statusBarHeight = mActivity.getResources().getDimensionPixelSize(resourceId);
        return statusBarHeight;
    }

    private void initFloat() {

        mFloatLogo = new FloatingView(mActivity, mLogoRes);
        mFloatLogo.setLayoutParams(new WindowManager.LayoutParams(GdInit.dip2px(50), GdInit.dip2px(50)));
        mFloatLogo.setDrawDarkBg(true);
        floatBtnEvent();
        if (wManager != null) {
            wManager.addView(mFloatLogo, wmParams);
        }

    }

    private void floatBtnEvent() {
        mFloatLogo.setOnTouchListener(touchListener);
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_UP performs the click and then falls through to the cancel case, so both end
            // the gesture through floatEventUp. Returning false leaves each event to the view's
            // own touch handling.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    floatEventDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    floatEventMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                    v.performClick();
                case MotionEvent.ACTION_CANCEL:
                    floatEventUp();
                    break;
            }
            return false;
        }
    };


    /**
     * Records the touch point inside the view and on screen; move and up compare against these to
     * tell a drag from a tap.
     */
    private void floatEventDown(MotionEvent event) {
        isDraging = false;
        if (mFloatLogo.getStatus() != 0)
            mFloatLogo.setStatus(0);
        if (!mFloatLogo.mDrawDarkBg) {
            mFloatLogo.setDrawDarkBg(true);
        }
        mXInView = event.getX();
        mYinview = event.getY();
        mXDownInScreen = event.getRawX();
        mYDownInScreen = event.getRawY();
        mXInScreen = event.getRawX();
        mYInScreen = event.getRawY();
    }

    private void floatEventMove(MotionEvent event) {
        mXInScreen = event.getRawX();
        mYInScreen = event.getRawY();
        // Dragging starts only after the finger moves more than a quarter of the logo's width on
        // either axis; for a 150px logo that is 37.5px. Below that, the logo is shown as not
        // dragging.
        if (Math.abs(mXInScreen - mXDownInScreen) > mFloatLogo.getWidth() / 4F ||
                Math.abs(mYInScreen - mYDownInScreen) > mFloatLogo.getWidth() / 4F) {
            // The window origin follows the finger minus the touch offset inside the view, raised
            // by half the view height.
            wmParams.x = (int) (mXInScreen - mXInView);
            wmParams.y = (int) (mYInScreen - mYinview) - mFloatLogo.getHeight() / 2;
            updateViewPosition();
            // progress is 0 at either screen edge and 1 at the center. On a 1080px screen, x = 270
            // gives (540 - 270) / 540 = 0.5.
            double distance = (mScreenWidth / 2);
            float progress = (float) ((distance - Math.abs(wmParams.x - distance)) / distance);
            mFloatLogo.setDraging(isDraging, progress, false);
        } else {
            isDraging = false;
            mFloatLogo.setDraging(isDraging, 0, true);
        }
    }

    private void floatEventUp() {
        // The side is chosen from the last finger x against half the screen width, not from the
        // window x.
        if (mXInScreen < mScreenWidth / 2.0F)
            mHintLocation = LEFT;
        else
            mHintLocation = RIGHT;
        // The animator is built once and reused. Its update listener posts each step to the
        // main-thread handler instead of moving the window itself.
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofInt(64);
            valueAnimator.setInterpolator(mLinearInterpolator);
            valueAnimator.setDuration(1000L);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mResetLocationValue = (Integer) animation.getAnimatedValue();
                    mHandler.post(updatePositionRunnable);
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // On end or cancel, an x beyond the screen width is set to twice it, the
                    // position is applied and the logo is shown at rest.
                    if (Math.abs(wmParams.x) < 0) {
                        wmParams.x = 0;
                    } else if (Math.abs(wmParams.x) > mScreenWidth) {
                        wmParams.x = mScreenWidth * 2;
                    }
                    updateViewPosition();
                    isDraging = false;
                    mFloatLogo.setDraging(isDraging, 0, true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (Math.abs(wmParams.x) < 0) {
                        wmParams.x = 0;
                    } else if (Math.abs(wmParams.x) > mScreenWidth) {
                        wmParams.x = mScreenWidth * 2;
                    }
                    updateViewPosition();
                    isDraging = false;
                    mFloatLogo.setDraging(isDraging, 0, true);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        // A release during a running snap does not restart it. The running snap heads to the newly
        // chosen side, because checkPosition reads mHintLocation on each step.
        if (!valueAnimator.isRunning())
            valueAnimator.start();
        // A release within a fifth of the logo's width and height from the press point counts as a
        // tap.
        if (Math.abs(mXInScreen - mXDownInScreen) > mFloatLogo.getWidth() / 5f ||
                Math.abs(mYInScreen - mYDownInScreen) > mFloatLogo.getHeight() / 5f) {
            isDraging = false;
        } else {
            openMenu();
        }
    }

    public void openMenu() {
        if (isDraging)
            return;
        Init.showPrivilege();
    }

    private final Runnable updatePositionRunnable = new Runnable() {
        @Override
        public void run() {
            isDraging = true;
            checkPosition();
        }
    };


    /**
     * While x is strictly inside the screen, it moves by the current animated value toward
     * mHintLocation; for a left snap at step 10, x = 100 becomes 90. Once x reaches 0 or the
     * screen width, the animation is cancelled, which runs the listener's end handling.
     */
    private void checkPosition() {
        if (wmParams.x > 0 && wmParams.x < mScreenWidth) {
            if (mHintLocation == LEFT)
                wmParams.x = wmParams.x - mResetLocationValue;
            else
                wmParams.x = wmParams.x + mResetLocationValue;
            updateViewPosition();
            double distance = (mScreenWidth / 2);
            float progress = (float) ((distance - Math.abs(wmParams.x - distance)) / distance);
            mFloatLogo.setDraging(isDraging, progress, true);
        } else {
            if (Math.abs(wmParams.x) < 0)
                wmParams.x = 0;
            else if (Math.abs(wmParams.x) > mScreenWidth)
                wmParams.x = mScreenWidth * 2;
            if (valueAnimator.isRunning()) {
                valueAnimator.cancel();
            }
            updateViewPosition();
            isDraging = false;
        }
    }

    /**
     * withActivity must receive an Activity, because the window setup casts it. builer creates and
     * shows the logo in one step.
     */
    public static final class Builder {
        private Bitmap mLogoRes;
        private Context mActivity;
        private int mDefaultLocation;

        public Builder() {
        }

        public Builder logo(Bitmap icon) {
            mLogoRes = icon;
            return this;
        }

        public Builder withActivity(Context activity) {
            mActivity = activity;
            return this;
        }

        public Builder defaultLocation(int location) {
            mDefaultLocation = location;
            return this;
        }

        public Floating builer() {
            return new Floating(this);
        }
    }

    private void updateViewPosition() {
        isDraging = true;
        // Keeps the logo from rising too high: once y minus half the height is 0 or less, y is
        // reset to the status-bar height.
        if (wmParams.y - mFloatLogo.getHeight() / 2 <= 0) {
            wmParams.y = mStatusBarHeight;
            isDraging = true;
        }
        wManager.updateViewLayout(mFloatLogo, wmParams);
    }


    private void destoryFloat() {
        // 贴边动画不能在移除后继续更新位置
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        mHandler.removeCallbacks(updatePositionRunnable);
        // The side and y saved here are read back by initFloatWindow on the next construction.
        saveSetting(LOCATION_X, mHintLocation);
        saveSetting(LOCATION_Y, wmParams.y);
        mFloatLogo.clearAnimation();
        if (mFloatLogo != null)
            wManager.removeViewImmediate(mFloatLogo);
        if (tipsView != null) {
            wManager.removeViewImmediate(tipsView);
            tipsView = null;
        }
        isDraging = false;
    }

    private int getSetting(String key, int defaultValue) {
        // All settings share the private floatLogo preferences file. apply writes the change
        // asynchronously.
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("floatLogo", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);
    }

    private void saveSetting(String key, int value) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("floatLogo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }


}
