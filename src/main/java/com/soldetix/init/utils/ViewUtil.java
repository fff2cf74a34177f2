/*
 * Static factories that build the pieces of a dialog laid out in code: a full-screen transparent
 * root, a centered white rounded box, a vertical column, a title line and a top-right close icon.
 * Each call returns a new view whose layout params match the parent it is meant for, so listView
 * and closeView go into a RelativeLayout and titleView into a LinearLayout. Sizes given in dp are
 * converted with GdInit.dip2px.
 */
package com.soldetix.init.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetix.init.GdInit;

public class ViewUtil {

    public static RelativeLayout bodyView(Context context) {
        RelativeLayout bodyView = new RelativeLayout(context);
        bodyView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bodyView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        return bodyView;
    }

    /**
     * width and height are used directly as pixels, and the box centers itself in a RelativeLayout
     * parent. The 15dp padding lies inside those bounds: at dip2px(15) = 45, a 900px-wide box
     * leaves 810px for content.
     */
    public static RelativeLayout boxView(Context context, int width, int height) {
        RelativeLayout boxView = new RelativeLayout(context);

        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(width, height);
        int padding = GdInit.dip2px(15);
        lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        boxView.setLayoutParams(lParams);
        boxView.setPadding(padding, padding, padding, padding);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // The 14dp corner radius applies to all four corners of the white background.
        gradientDrawable.setCornerRadius(GdInit.dip2px(14));
        gradientDrawable.setColor(Color.parseColor("#ffffff"));

        boxView.setBackground(gradientDrawable);

        return boxView;
    }

    public static LinearLayout listView(Context context) {
        LinearLayout listView = new LinearLayout(context);
        // The params are RelativeLayout ones, so the column is meant to sit directly in a box or
        // body view.
        listView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setOrientation(LinearLayout.VERTICAL);
        return listView;
    }

    public static TextView titleView(Context context, String text) {
        TextView titleView = new TextView(context);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView.setText(text);
        titleView.setTextColor(Color.parseColor("#666666"));
        // Text size is set in dip, so it does not follow the user's font-scale setting the way sp
        // would.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleView.setGravity(Gravity.CENTER);
        return titleView;
    }

    public static TextView closeView(Context context) {
        // The icon comes from the asset font fonts/iconfont.ttf, which is loaded again on every
        // call. The single-character text is drawn with that font at 30dip.
        Typeface fromAsset = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/iconfont.ttf");
        TextView closeView = new TextView(context);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = GdInit.dip2px(5);
        lParams.setMargins(0, margin, margin, margin);
        closeView.setLayoutParams(lParams);
        closeView.setTextColor(Color.parseColor("#999999"));
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        closeView.setGravity(Gravity.CENTER);
        // Clickable and focusable so that a click listener added by the caller can fire.
        closeView.setClickable(true);
        closeView.setFocusable(true);
        closeView.setTypeface(fromAsset);
        closeView.setText("\ue69a");
        return closeView;
    }

}
