/*
 * Hosts a web page in a frameless dialog whose size comes from fragment arguments or from the
 * screen height, with an optional close button. Pages loaded from the app's assets call native
 * functions through JavaScript prompt(): the message names the function, defaultValue carries its
 * argument, and the answer goes back through JsPromptResult.confirm. The "op" call drives a
 * gift-claiming flow. It either opens the vivo game center, setting isGoOut so that onResume later
 * runs the page's _initStatus(), or posts a claim to the server and stores the returned gift count
 * and date in Init and its shared preferences. Link handling sends WeChat and Alipay schemes to
 * external apps and keeps http(s) pages inside the view.
 */
package com.soldetix.init.vivo;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldetix.init.GdInit;
import com.soldetix.init.bean.HttpBean;
import com.soldetix.init.utils.HttpCallbackListener;
import com.soldetix.init.utils.HttpHelper;
import com.soldetix.init.utils.LogUtil;
import com.soldetix.init.utils.ViewUtil;
import com.soldetix.init.widget.GdWebView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview弹窗
 */
public class WebViewDailogFragment extends DialogFragment {
    /**
     * boxView is created in onCreateView and resized in onViewCreated, which depends on that
     * order.
     */
    private RelativeLayout boxView;
    private GdWebView webView;
    private String webUrl;
    /**
     * Value 2 also shows the button but blanks its text and makes it a 30sp square. Any other
     * value leaves the visibility ViewUtil gave it.
     */
    private int close_show = 0;// 0不显示   1、2显示
    /**
     * These sizes are in pixels. When webHeight > 0, both values are applied to the box and to the
     * dialog window; otherwise the height comes from the screen.
     */
    private int webWidth;
    private int webHeight;
    /**
     * Any positive value makes the box transparent in onViewCreated.
     */
    private int isBackgroundColor;
    /**
     * Any positive value removes the default 15dp padding that onCreateView sets.
     */
    private int no_padding = 0;
    private Activity mContext;
    /**
     * Set only after the game center starts, and cleared on the next onResume, so _initStatus()
     * runs once per trip out.
     */
    private boolean isGoOut = false;

    /**
     * The "receive" operation refuses to claim while either ID is empty.
     */
    private String playerId = "";
    private String serverId = "";

    @Override
    public void onAttach(Activity activity) {
        this.mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView exists only after onCreateView, so this is called with the view already built.
        webView.saveState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) boxView.getLayoutParams();
        int screenHeight = GdInit.infoBean.getMetrics().heightPixels;
        // When there is no explicit height, only the height is changed. For example, a portrait
        // screen of 1920px gives 1920 - 320 = 1600px, and landscape keeps the screen height minus
        // 10dp.
        if (webHeight > 0) {
            params.width = webWidth;
            params.height = webHeight;
        } else {
            if (isScreenOrientationPortrait(mContext)) {
                params.height = screenHeight - screenHeight / 6;
            } else {
                params.height = screenHeight - GdInit.dip2px(10);
            }
        }

        if (isBackgroundColor > 0) {
            boxView.setBackgroundColor(Color.TRANSPARENT);
        }
        if (no_padding > 0) {
            boxView.setPadding(0, 0, 0, 0);
        }
        boxView.setLayoutParams(params);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The dialog window is set to the same explicit size as the box each time the fragment
        // resumes.
        if (getDialog().getWindow() != null && webHeight > 0) {
            getDialog().getWindow().setLayout(webWidth, webHeight);
        }
        // Returning from the game center lets the page refresh its claim state; the flag is
        // cleared first so this fires once.
        if (isGoOut && webView != null) {
            isGoOut = false;
            webView.loadUrl("javascript:_initStatus();");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a dialog (used as a plain fragment) no view is built, so the fields below stay
        // unset.
        if (getDialog() == null) {
            return null;
        }
        if (getArguments() != null) {
            webUrl = getArguments().getString("webUrl");
            close_show = getArguments().getInt("close_show");
            webWidth = getArguments().getInt("webWidth");
            webHeight = getArguments().getInt("webHeight");
            isBackgroundColor = getArguments().getInt("isBackgroundColor");
            no_padding = getArguments().getInt("no_padding");
            playerId = getArguments().getString("playerId");
            serverId = getArguments().getString("serverId");
        }

        getDialog().setCanceledOnTouchOutside(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window == null || inflater == null) {
            return null;
        }
        window.setDimAmount(0.3f);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        GdInit.setStatusBarTranslucent(window);
        RelativeLayout bodyView = ViewUtil.bodyView(mContext);
        boxView = ViewUtil.boxView(mContext, webWidth, webHeight);

        // This padding is applied before onViewCreated, which may reset it to zero when no_padding
        // is set.
        int padding = GdInit.dip2px(15);
        boxView.setPadding(padding, padding, padding, padding);

        webView = new GdWebView(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        boxView.addView(webView);


        HashMap<String, String> extraHeaders = new HashMap<String, String>(1);
        extraHeaders.put("Referer", GdInit.infoBean.getSdkUrl());

        webView.setWebViewClient(new gdWebviewClient());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The loading indicator is hidden only when progress reaches 100.
                if (newProgress == 100) {
                    webView.hideLoading();
                }
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }


            // 页面通过 prompt 调用的本地接口
            @Override
            public boolean onJsPrompt(final WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                // 只应答包内的页面，跳转到的外部页面不能调用
                if (url == null || !url.startsWith("file:///android_asset/")) {
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }
                // Unknown messages leave the switch and get the default WebView handling at the
                // end.
                switch (message) {
                    case "close":
                        // The prompt is answered before dismissing, because onDismiss destroys the
                        // WebView.
                        result.confirm("ok");
                        try {
                            dismissAllowingStateLoss();
                        } catch (Exception e) {

                        }
                        return true;
                    case "getstatus":
                        // Replies "receive" when Init.isFromGameCenter is set, otherwise "go".
                        // These are two of the statuses op() accepts.
                        result.confirm(getStatus());
                        return true;
                    case "getMac":
                        // Always answers with an empty string.
                        result.confirm("");
                        return true;
                    case "getDid":
                        result.confirm(GdInit.infoBean.getImeiId());
                        return true;
                    case "getgift":
                        result.confirm(getGift());
                        return true;
                    case "op":
                        // The answer comes later from the listener; returning true now tells the
                        // WebView that the prompt is being handled.
                        op(defaultValue, new OpCallbackListener() {
                            @Override
                            public void callback(String data) {
                                result.confirm(data);
                            }
                        });
                        return true;
                    case "showLoading":
                        webView.showLoading();
                        result.confirm("ok");
                        return true;
                    case "hideLoading":
                        webView.hideLoading();
                        result.confirm("ok");
                        return true;
                    case "httpPost":
                        // defaultValue has the form url@@@params. For example, "login@@@a=1" posts
                        // "&a=1" to "login", and with no separator the params are just "&".
                        String[] get = defaultValue.split("@@@");
                        if (get[0] == null) {
                            return true;
                        }
                        String postUrl = get[0];
                        String postParams = "&";
                        if (get.length > 1) {
                            postParams = postParams + get[1];
                        }
                        HttpHelper.getInstance().post(postUrl, postParams, new HttpCallbackListener() {
                            @Override
                            public void callback(HttpBean retSource) {
                                // HttpBean code 0 means the request succeeded, and its body goes
                                // back to the page; otherwise the page gets "err".
                                if (retSource.getCode() == 0) {
                                    result.confirm(retSource.getReturnData());
                                } else {
                                    result.confirm("err");
                                }
                            }
                        });

                        return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

        webView.loadUrl(webUrl, extraHeaders);

        TextView closeView = ViewUtil.closeView(mContext);
        // Values 1 and 2 both make the button dismiss the dialog.
        if (close_show == 1) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
            closeView.setVisibility(View.VISIBLE);
        } else if (close_show == 0) {
            closeView.setVisibility(View.GONE);
        } else if (close_show == 2) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
            closeView.setVisibility(View.VISIBLE);
            closeView.setText("");
            closeView.setHeight(GdInit.sp2px(30));
            closeView.setWidth(GdInit.sp2px(30));
        }

        boxView.addView(closeView);
        bodyView.addView(boxView);
        return bodyView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The WebView is destroyed on every dismiss, so this fragment instance cannot reuse it
        // afterwards.
        webView.destroy();
        super.onDismiss(dialog);
    }

    private boolean isScreenOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }


    private String getStatus() {
        String data = "go";
        if (Init.isFromGameCenter) {
            data = "receive";
        }
        return data;
    }

    private String getGift() {
        return String.valueOf(Init.giftNum);
    }

    /**
     * Every branch calls listener exactly once, either directly or from the HTTP callback. "out"
     * answers "ok", and unknown statuses answer "err".
     */
    private void op(String status, OpCallbackListener listener) {
        String data = "err";
        if ("go".equals(status)) {
            // "go" answers "err" even when the game center starts; the page learns the outcome
            // later through _initStatus() on return.
            goGameCenter();
            listener.callback(data);
        } else if ("receive".equals(status)) {
            if ("".equals(playerId) || "".equals(serverId)) {
                Toast.makeText(mContext, "请进入游戏后领取！", Toast.LENGTH_SHORT).show();
                listener.callback(data);
                return;
            }
            // At most 7 gifts in total. For example, a giftNum of 7 stops here with the "all
            // claimed" toast.
            if (Init.giftNum >= 7) {
                listener.callback(data);
                Toast.makeText(mContext, "已全部领完", Toast.LENGTH_SHORT).show();
                return;
            }
            // Allows one claim per day: today's date, formatted with Init.date_format, is compared
            // with the stored date of the last claim.
            String date = Init.date_format.format(System.currentTimeMillis());
            if (date.equals(Init.giftTime)) {
                listener.callback(data);
                Toast.makeText(mContext, "今日已领完", Toast.LENGTH_SHORT).show();
                return;
            }
            // For example, playerId "p1", serverId "s2" and giftNum 3 give
            // "&type=op&playerid=p1&serverid=s2&giftnum=3", posted to "privilege".
            String params = "&type=op&playerid=" + playerId + "&serverid=" + serverId + "&giftnum=" + Init.giftNum;
            webView.showLoading();
            HttpHelper.getInstance().post("privilege", params, new HttpCallbackListener() {
                @Override
                public void callback(HttpBean retSource) {
                    webView.hideLoading();
                    if (retSource.getCode() == 0) {
                        try {
                            JSONObject result = new JSONObject(retSource.getReturnData());
                            // The JSON "code" of 1 means the claim was accepted. The server's new
                            // count and date replace the Init values and are saved under
                            // dysdk_gift_num and dysdk_gift_time, so both limits above use them.
                            if (result.getInt("code") == 1) {
                                JSONObject gift = result.getJSONObject("result");
                                Init.giftNum = gift.optInt("gift_num", 0);
                                Init.giftTime = gift.optString("gift_time", "");

                                Init.sharedPreferences.edit().putInt("dysdk_gift_num", Init.giftNum).putString("dysdk_gift_time", Init.giftTime).apply();
                                String data = String.valueOf(Init.giftNum);
                                listener.callback(data);

                                // Hiding the floating view is posted to the UI thread.
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Init.mFloating != null) {
                                            Init.mFloating.hide();
                                        } else {
                                            LogUtil.e("mFloating.hide() serrrr");
                                        }
                                    }
                                });
                                Toast.makeText(mContext, "领取成功，物品将通过邮件发放！", Toast.LENGTH_SHORT).show();
                            } else {
                                listener.callback("err");
                                // On rejection, the server's "result" text is shown, with a
                                // generic message if it is absent.
                                String msg = result.optString("result", "领取错误");
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "未知错误", Toast.LENGTH_SHORT).show();
                            listener.callback("err");
                        }
                    } else {
                        listener.callback("err");
                        Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else if ("out".equals(status)) {
            data = "ok";
            listener.callback(data);
        } else {
            listener.callback(data);
        }
    }

    /**
     * Lets op() answer a prompt asynchronously, after a network round trip.
     */
    public interface OpCallbackListener {
        void callback(String data);
    }

    /**
     * Opens the vivo game center through its deep link. It passes this app's package name, a
     * t_from of "Privilege_" plus that name, and a URI to return to.
     */
    private void goGameCenter() {

        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            String packageName = mContext.getPackageName();
            String data = "Privilege_" + packageName;
            LogUtil.e("vivogame://game.vivo.com/openjump?j_type=1&pkgName=" + packageName + "&t_from=" + data);
            intent.setData(Uri.parse("vivogame://game.vivo.com/openjump?j_type=1&pkgName=" + packageName + "&t_from=" + data));
            intent.putExtra("privilege_start_uri", "gdsshx://game.gd.com/start?mod=privilege");
            startActivity(intent);

            // Set only after startActivity succeeds, so a failed launch does not trigger
            // _initStatus() on resume.
            isGoOut = true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "启动游戏中心失败", Toast.LENGTH_SHORT).show();
        }
    }


    private class gdWebviewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError e) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Toast.makeText(mContext, "加载失败，请重试！", Toast.LENGTH_SHORT).show();
            dismissAllowingStateLoss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {
            LogUtil.e("webview url:" + requestUrl);
            if (requestUrl.startsWith("weixin://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl));
                    startActivity(intent);
                    dismissAllowingStateLoss();
                } catch (Exception e) {
                    dismissAllowingStateLoss();
                }
                return true;
            } else if (requestUrl.startsWith("alipays://") || requestUrl.startsWith("alipay")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl));
                    startActivity(intent);
                    dismissAllowingStateLoss();
                } catch (Exception e) {
                    dismissAllowingStateLoss();
                    // When no app can open the Alipay link, the URL is shown as a QR code instead.
                    GdInit.showQrCode(mContext, requestUrl, "ali");
                }
                return true;
            } else if (requestUrl.startsWith("http") || requestUrl.startsWith("https")) {
                view.loadUrl(requestUrl);
                return true;
            } else {
                return true;
            }
        }
    }

}
