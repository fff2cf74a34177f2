/*
 * Custom view for a floating icon: a translucent dark circle behind a logo scaled into it. The
 * setters store state and invalidate so onDraw repaints. Background alpha follows the drag
 * progress and logo alpha follows the status. Its preferred size is 50 dp square.
 */
package com.soldetix.init.vivo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * 悬浮窗图标: 深色圆形底 + logo
 */
public class FloatingView extends View {

    boolean mDrawDarkBg;
    private final Bitmap mLogo;
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLogoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect mSrc;
    private final RectF mDst = new RectF();
    /**
     * 50 dp rounded to pixels, e.g. 150 px at density 3.
     */
    private final int mSize;
    private int mStatus = 0;// 0: 完整显示
    private boolean mDraging;
    private float mProgress;

    public FloatingView(Context context, Bitmap logo) {
        super(context);
        mLogo = logo;
        mSrc = new Rect(0, 0, logo.getWidth(), logo.getHeight());
        mSize = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
        // Alpha 153 of 255 gives black at 60% opacity.
        mBgPaint.setColor(Color.argb(153, 0, 0, 0));
    }

    public void setDrawDarkBg(boolean drawDarkBg) {
        mDrawDarkBg = drawDarkBg;
        invalidate();
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
        invalidate();
    }

    public void setDraging(boolean draging, float progress, boolean isResetPosition) {
        mDraging = draging;
        // Clamped to [0, 1], so 1.5 becomes 1 and -0.2 becomes 0.
        mProgress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for mSize in each dimension, but resolveSize lets an exact or smaller parent limit
        // win.
        setMeasuredDimension(resolveSize(mSize, widthMeasureSpec), resolveSize(mSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Half the shorter side, so the circle fits even when the view isn't square.
        float r = Math.min(w, h) / 2f;
        if (mDrawDarkBg) {
            // 拖动时底色随离屏幕中心的距离变浅
            mBgPaint.setAlpha(mDraging ? (int) (153 * (1 - mProgress / 2)) : 153);
            canvas.drawCircle(w / 2f, h / 2f, r, mBgPaint);
        }
        // Any status other than 0 draws the logo at half opacity.
        mLogoPaint.setAlpha(mStatus == 0 ? 255 : 128);
        // The logo box is inset 15% of the radius on each side: for r = 75, inset 11.25 and a
        // 127.5 px square. The bitmap is stretched to that square whatever its own aspect.
        float inset = r * 0.15f;
        mDst.set(w / 2f - r + inset, h / 2f - r + inset, w / 2f + r - inset, h / 2f + r - inset);
        canvas.drawBitmap(mLogo, mSrc, mDst, mLogoPaint);
    }
}
