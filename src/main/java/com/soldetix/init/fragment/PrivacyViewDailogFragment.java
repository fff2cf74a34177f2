/*
 * Shows a modal consent dialog built entirely in code. It contains a title, an intro sentence
 * whose two bracketed titles are clickable spans, a second paragraph, one row per entry of the
 * "showList" argument, and disagree and agree buttons. The back key and outside touches are
 * blocked, and the agree button is the one place here that dismisses the dialog. The buttons
 * report 0 or 1 to the listener given to setCallback. onCreateView computes windowW and windowH
 * from orientation and list length, and onViewCreated and onResume then apply those sizes, so they
 * depend on onCreateView having run first.
 */
package com.soldetix.init.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetix.init.GdInit;
import com.soldetix.init.utils.FcmCallbackListener;
import com.soldetix.init.utils.PrivacyClickableSpan;
import com.soldetix.init.utils.ViewUtil;

public class PrivacyViewDailogFragment extends DialogFragment {
    /**
     * Entries are separated by "@@@@". Stays null when there are no arguments or no such key, and
     * then no list rows are built.
     */
    private String showList;

    private Context mContext;
    private int windowW;
    private int windowH;
    private RelativeLayout boxView;
    /**
     * May be null; both buttons then skip the callback, and agree still dismisses.
     */
    private FcmCallbackListener callbackListener;

    public void setCallback(FcmCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    @Override
    public void onAttach(Activity activity) {
        // Arguments are read here, before onCreateView, so showList is ready when the view is
        // built.
        this.mContext = activity;
        if (getArguments() != null) {
            showList = getArguments().getString("showList");
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only when onCreateView returned a view, so boxView is set by then. windowH here
        // already includes the list height added after the box was created.
        ViewGroup.LayoutParams layoutParams = boxView.getLayoutParams();
        layoutParams.height = windowH;
        boxView.setLayoutParams(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.getDialog().getWindow() != null) {
            // Sizes the window to the same width and height as the box, instead of the theme's
            // default size.
            this.getDialog().getWindow().setLayout(windowW, windowH);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0.3f;//设置背景暗度
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(lp);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a dialog there is no window to style, so no view is created.
        if (getDialog() == null) {
            return null;
        }

        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Consumes every back-key event, down and up, so the back key never cancels the
                // dialog; other keys pass through.
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    return true;
                }

                return false;
            }
        });
        // Done here because a window feature must be requested before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window == null || inflater == null) return null;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        GdInit.setStatusBarTranslucent(window);

        // Orientation 2 gives a narrower, taller box of 320x275 dp; any other value gives 530x210
        // dp. The height grows later by the list rows.
        if (GdInit.infoBean.getOri() == 2) {
            windowW = GdInit.dip2px(320f);
            windowH = GdInit.dip2px(275f);
        } else {
            windowW = GdInit.dip2px(530f);
            windowH = GdInit.dip2px(210f);
        }


        RelativeLayout bodyView = ViewUtil.bodyView(mContext);
        // The box is created with the base height; the list height is added to windowH afterwards
        // and applied in onViewCreated.
        boxView = ViewUtil.boxView(mContext, windowW, windowH);
        LinearLayout listView = ViewUtil.listView(mContext);

        listView.addView(ViewUtil.titleView(mContext, "个人信息保护指引"));

        //开头文字
        TextView textView = new TextView(mContext);

        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.topMargin = GdInit.dip2px(10);
        textView.setLayoutParams(textViewLayoutParams);

        // The sentence is 55 characters long. The first bracketed title runs from index 42 to 47,
        // so the span [42,48) covers its six characters including both brackets. Index 48 is the
        // joining character, and [49,55) covers the second title up to the end. Any change to the
        // sentence means recounting these four offsets.
        SpannableString spannableString = new SpannableString("欢迎下载本游戏，我们非常重视个人信息和隐私保护。请在使用我们的服务前，详细阅读并同意《用户协议》和《隐私政策》");
        int userStart = 42; //开始
        int userEnd = 48; //结束
        int privacyStart = 49; //开始
        int privacyEnd = 55; //结束
        spannableString.setSpan(new PrivacyClickableSpan("《用户协议》"), userStart, userEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new PrivacyClickableSpan("《隐私政策》"), privacyStart, privacyEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Spans only receive taps when this movement method is installed.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        listView.addView(textView);
        //文字2
        TextView textView2 = new TextView(mContext);
        LinearLayout.LayoutParams textView2LayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Unlike the dip2px(10) margin above, this 5 is raw pixels.
        textView2LayoutParams.topMargin = 5;
        textView2.setLayoutParams(textView2LayoutParams);
        textView2.setTextColor(Color.parseColor("#666666"));
        textView2.setText("为了提供完整的游戏体验，我们会向您申请必要的权限和信息。您可以选择同意或拒绝，拒绝可能会使部分游戏功能异常。权限和信息包括：");
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        listView.addView(textView2);

        LinearLayout list = new LinearLayout(mContext);
        LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        list.setOrientation(LinearLayout.VERTICAL);
        //处理list

        if (showList != null) {
            // The separator has no regex metacharacters, so split matches it literally. An empty
            // string yields one empty row, and trailing empty entries are dropped.
            String[] items = showList.split("@@@@");
            int listH = 0;

            for (String text : items) {
                TextView t = new TextView(mContext);
                // Each row is 18 dp tall with a 5 dp top margin, which matches the 23 dp added per
                // row to listH. Example: three entries add dip2px(23) three times to both the list
                // height and windowH.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GdInit.dip2px(18));
                layoutParams.setMargins(0, GdInit.dip2px(5), 0, 0);
                t.setText(text);
                t.setLayoutParams(layoutParams);
                t.setTextColor(Color.parseColor("#999999"));
                t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                list.addView(t);
                listH += GdInit.dip2px(23);
            }
            linearLayout.height = listH;
            // Enlarges the dialog by exactly the list height so the rows fit above the button bar.
            windowH += listH;
        }


        list.setLayoutParams(linearLayout);
        listView.addView(list);
        boxView.addView(listView);
        //按钮
        LinearLayout buttonGroup = new LinearLayout(mContext);
        RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the button bar to the bottom of the box, where it stays when windowH grows.
        buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonGroup.setLayoutParams(buttonLayout);
        buttonGroup.setOrientation(LinearLayout.HORIZONTAL);
        buttonGroup.setBackgroundColor(Color.parseColor("#ffffff"));
        Button disagreeButton = new Button(mContext);
        LinearLayout.LayoutParams disagreeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GdInit.dip2px(40));
        // The margins are raw pixels; weight 1 on both buttons splits the row evenly between them.
        disagreeLayoutParams.rightMargin = 15;
        disagreeLayoutParams.weight = 1;
        disagreeButton.setLayoutParams(disagreeLayoutParams);
        disagreeButton.setText("不同意");
        disagreeButton.setTextColor(Color.parseColor("#ffffff"));
        disagreeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        GradientDrawable disagreeBackground = new GradientDrawable();
        disagreeBackground.setShape(GradientDrawable.RECTANGLE); //矩形，默认
        disagreeBackground.setCornerRadius(GdInit.dip2px(18)); //设置圆角半径
        disagreeBackground.setColor(Color.parseColor("#30000000"));
        disagreeButton.setBackground(disagreeBackground);

        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (callbackListener != null) {
                    // Reports 0 and leaves the dialog open; closing it after a refusal is up to
                    // the listener.
                    callbackListener.callback(0);
                }

            }
        });
        buttonGroup.addView(disagreeButton);

        Button agreeButton = new Button(mContext);
        LinearLayout.LayoutParams agreeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GdInit.dip2px(40));
        agreeLayoutParams.leftMargin = 15;
        agreeLayoutParams.weight = 1;
        agreeButton.setLayoutParams(agreeLayoutParams);
        agreeButton.setText("同意");
        agreeButton.setTextColor(Color.parseColor("#ffffff"));
        agreeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        GradientDrawable agreeBackground = new GradientDrawable();
        agreeBackground.setShape(GradientDrawable.RECTANGLE); //矩形，默认
        agreeBackground.setCornerRadius(GdInit.dip2px(18)); //设置圆角半径
        agreeBackground.setColor(Color.parseColor("#FF0000"));
        agreeButton.setBackground(agreeBackground);

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (callbackListener != null) {
                    // The callback runs before dismiss, while the fragment is still attached.
                    callbackListener.callback(1);
                }
                PrivacyViewDailogFragment.this.dismiss();
            }
        });

        buttonGroup.addView(agreeButton);

        boxView.addView(buttonGroup);
        bodyView.addView(boxView);
        return bodyView;
    }

    //DialogFragment消失的方法
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
