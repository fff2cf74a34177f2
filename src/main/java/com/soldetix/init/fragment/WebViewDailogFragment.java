/*
 * Shows a web page in a dialog configured entirely from arguments: URL, close-button mode, size,
 * background transparency, padding removal, dim amount and an auto-close timer in seconds.
 * onCreateView reads the arguments, builds a box holding a GdWebView and a close view, loads the
 * URL with the SDK base URL as Referer, and starts the timer. onViewCreated, onStart and onResume
 * then apply size, dim and window layout. An inner client routes navigation: some schemes go to
 * other apps via view intents, the base URL plus "startapp" counts as a successful top-up, and
 * other http links load in place. onDismiss releases the web view and cancels the timer.
 */
package com.soldetix.init.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldetix.init.GdInit;
import com.soldetix.init.utils.LogUtil;
import com.soldetix.init.utils.ViewUtil;
import com.soldetix.init.widget.GdWebView;

import java.util.HashMap;

public class WebViewDailogFragment extends DialogFragment {

    private String webUrl;
    private Context mContext;

    /**
     * 0 hides the close view, 1 shows it, and 2 shows it as a 30 sp square with no text. Any other
     * value leaves it as ViewUtil built it, with no click handler.
     */
    private int close_show =  0 ;
    private  int no_padding = 0; //是否去掉内边距

    private int webWidth; //网页宽
    private int webHeight;//网页高

    /**
     * Any value above 0 makes the box transparent in onViewCreated.
     */
    private int isBackgroundColor; //背景透明

    /**
     * Read from "amount" and 0 when absent, in which case the dim flag is still set but with no
     * darkening.
     */
    private  float amount = 0;

    /**
     * Seconds before auto-dismiss; 0 or less starts no timer.
     */
    private  int isTimer;

    private GdWebView webView;
    private RelativeLayout boxView;

    /**
     * Null unless isTimer is above 0, and cleared again in onDismiss.
     */
    private CountDownTimer timer;

    //获取activity实例
    @Override
    public void onAttach(Activity activity) {

        this.mContext = activity;
        super.onAttach(activity);
    }

    //保存状态时同时保存webView的状态
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) boxView.getLayoutParams();

        // Needs GdInit.infoBean metrics to be set, or this line throws.
        int deviceH = GdInit.infoBean.getMetrics().heightPixels ;
        // A positive webHeight uses the given width and height. Otherwise only the height is
        // derived, and the width is left as ViewUtil.boxView set it. Orientation 1 keeps one sixth
        // of the screen free, so 1920 px gives 1920 - 320 = 1600; other orientations use full
        // height minus 10 dp.
        if (webHeight > 0 ) {

            params.width = webWidth;
            params.height =  webHeight;
        }  else if (GdInit.infoBean.getOri() == 1 ){
            params.height = deviceH - deviceH/6 ;
        } else {
            params.height = deviceH - GdInit.dip2px(10) ;
        }

        if (isBackgroundColor > 0) {
            boxView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Removes the 15 dp padding set in onCreateView.
        if (no_padding > 0) {
            boxView.setPadding(0,0,0,0);
        }

        boxView.setLayoutParams(params);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a webHeight the window wraps the box that onViewCreated sized from the screen.
        if (this.getDialog().getWindow() != null && webHeight > 0) {
            this.getDialog().getWindow().setLayout(webWidth, webHeight);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Unlike the privacy dialog's fixed 0.3, the dim comes from the arguments.
            lp.dimAmount=amount;//设置背景暗度
            lp.flags|= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(lp);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getDialog() == null) {
            return null;
        }

        // Missing keys give 0 for the ints and the float, and null for webUrl.
        if (getArguments() != null) {
            webUrl = getArguments().getString("webUrl");
            close_show = getArguments().getInt("close_show");
            webWidth = getArguments().getInt("webWidth");
            webHeight = getArguments().getInt("webHeight");
            isBackgroundColor = getArguments().getInt("isBackgroundColor");
            no_padding = getArguments().getInt("no_padding");
            amount = getArguments().getFloat("amount");
            isTimer = getArguments().getInt("isTimer");
        }

        getDialog().setCanceledOnTouchOutside(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window == null || inflater == null) return null;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        GdInit.setStatusBarTranslucent(window);
        RelativeLayout bodyView = ViewUtil.bodyView(mContext);
        boxView = ViewUtil.boxView(mContext,webWidth,webHeight);

        // Default padding, kept unless no_padding is above 0.
        int p = GdInit.dip2px(15);
        boxView.setPadding(p,p,p,p);

        webView = new GdWebView(mContext);
        RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webviewParams);
        boxView.addView(webView);

        HashMap<String, String> map = new HashMap<String, String>(1);
        // The header goes only with this first load; later loads through view.loadUrl in the
        // client carry no extra headers.
        map.put("Referer", GdInit.infoBean.getSdkUrl());

        webView.setWebViewClient(new gdWebviewClient());
        webView.loadUrl(webUrl,map);
        // The loading indicator is hidden again in onPageFinished, and also in onDismiss in case
        // the page never finishes.
        webView.showLoading();
        TextView close = ViewUtil.closeView(mContext);

        //0-不显示，1-显示，2-显示无文字的关闭按钮
        if (close_show == 1 ) {  //加载关闭按钮
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewDailogFragment.this.dismiss();
                }
            });

            close.setVisibility(View.VISIBLE);

        } else  if (close_show == 0 ) {
            close.setVisibility(View.GONE);
        } else  if (close_show == 2 ) {

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewDailogFragment.this.dismiss();
                }
            });
            close.setVisibility(View.VISIBLE);
            close.setText("");
            close.setHeight(GdInit.sp2px(30f));
            close.setWidth(GdInit.sp2px(30f));
        }
        boxView.addView(close);

        bodyView.addView(boxView);

        if (isTimer > 0) {
            // Runs isTimer * 1000 ms with 1 s ticks and does nothing per tick; 5 gives 5000 ms.
            // dismissAllowingStateLoss lets it close even if the fragment state was already saved
            // when it fires.
            timer = new CountDownTimer(isTimer * 1000, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {

                    WebViewDailogFragment.this.dismissAllowingStateLoss();
                }
            };

            timer.start();
        }

        return bodyView;
    }

    //DialogFragment消失的方法
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The view is destroyed here and must not be used afterwards.
        webView.hideLoading();
        webView.destroy();

        if (timer != null) {
            // Cancelled so a pending onFinish cannot dismiss an already closed dialog.
            timer.cancel();
            timer = null;
        }
    }

    private  class gdWebviewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError e) {
            // 证书错误时取消加载
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Uses the outer field, the same view that this client was attached to.
            webView.hideLoading();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error reported here shows a toast and closes the dialog.
            Toast.makeText(mContext, "加载失败，请重试！", Toast.LENGTH_SHORT).show();
            WebViewDailogFragment.this.dismissAllowingStateLoss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            LogUtil.e("webview url:" + url);
            // Hands this scheme to another app, and the dialog closes whether or not the app
            // starts.
            if (url.startsWith("weixin://")) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    WebViewDailogFragment.this.startActivity(intent);
                    WebViewDailogFragment.this.dismiss();
                } catch (Exception e) {
                    WebViewDailogFragment.this.dismiss();
                }
                return true;
            } else if (url.startsWith("alipays://") || url.startsWith("alipay") ) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    WebViewDailogFragment.this.startActivity(intent);
                    WebViewDailogFragment.this.dismiss();
                } catch (Exception e) {
                    WebViewDailogFragment.this.dismiss();
                    GdInit.showQrCode(mContext, url, "ali");
                }
                return true;
            } else  if (url.startsWith("gotourl://")) {
                try {

                    String targetUrl = url.replace("gotourl://", "");
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(targetUrl));
                    WebViewDailogFragment.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }else if (url.startsWith( GdInit.infoBean.getSdkUrl() + "startapp" )) {

                // 充值成功
                checkAliPayStatus();
                return true;
            } else {
                // http and https links are loaded here by hand; any other scheme is dropped.
                // Because true is returned in both cases, the WebView never navigates by itself.
                if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url);
                }else {
                    return true;
                }
            }
            return true;
        }
    }

    /**
     * Shows a success toast and closes the dialog; it makes no request or check of its own.
     */
    private void checkAliPayStatus() {
        Toast.makeText(mContext, "充值成功", Toast.LENGTH_LONG).show();
        WebViewDailogFragment.this.dismiss();
    }
}
