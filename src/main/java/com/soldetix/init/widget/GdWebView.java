/*
 * Hosts the SDK's web pages in a WebView and lets them call into the app through JavaScript
 * prompt() calls. The chrome client intercepts each prompt from a page whose URL starts with the
 * configured SDK URL. It treats the prompt message as a command name and the default value as its
 * argument, and answers through result.confirm; for the payment and HTTP commands that happens
 * only after an asynchronous post returns. A shared spinner dialog is shown for payments and on
 * request, and hidden when loading reaches 100 percent, a payment reply arrives, or the page asks.
 * Prompts from other pages, and unknown commands, get the default prompt handling.
 */
package com.soldetix.init.widget;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.soldetix.init.GdInit;
import com.soldetix.init.bean.HttpBean;
import com.soldetix.init.utils.HttpCallbackListener;
import com.soldetix.init.utils.HttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GdWebView extends WebView {
    /**
     * Built once in init and shared by showLoading and hideLoading; several paths show or hide it,
     * so calls need not be paired.
     */
    private ProgressDialog progressDialog;
    /**
     * Used for the dialog, toasts and the package manager.
     */
    private Context mContext;

    /**
     * Both constructors run the same init, so the view behaves alike whether created in code or
     * inflated from XML.
     */
    public GdWebView(Context context) {
        super(context);
        init(context);
    }

    public GdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(85621);
        mContext = context;
        initWebViewSettings();
        setBackgroundColor(Color.TRANSPARENT);
        // initLoading builds the dialog from mContext, so it must run after mContext is assigned.
        initLoading();
        // Returning true consumes long presses, so the WebView's default long-press handling, such
        // as text selection, does not run.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // A load reaching full progress also closes a spinner that a command left open.
                if (newProgress == 100) {
                    hideLoading();
                }
            }

            // These three overrides only delegate, keeping the default behaviour.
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

            @Override
            public boolean onJsPrompt(WebView webView, String url, String messages, String value, JsPromptResult result) {
                // 只应答SDK自己的页面，支付时跳转的外部页面不能调用
                if (url == null || !url.startsWith(GdInit.infoBean.getSdkUrl())) {
                    // Declining here gives the page the WebView's default prompt behaviour instead
                    // of a bridge reply.
                    return super.onJsPrompt(webView, url, messages, value, result);
                }
                // Each handled command returns true, telling the WebView the client owns the
                // prompt, so the page's prompt() waits until result.confirm is called, possibly
                // from a network callback.
                switch (messages) {
                    case "pay":
                        // The spinner stays up for the pay request; value is passed unchanged to
                        // the "pay" post.
                        showLoading();
                        HttpHelper.getInstance().post("pay", value, new HttpCallbackListener() {
                            @Override
                            public void callback(HttpBean bean) {
                                hideLoading();
                                // A bean code of 0 means the request succeeded, and the body's own
                                // "code" must then be 1; any other bean code, a body code other
                                // than 1, or a parse failure answers "err".
                                if (bean.getCode() == 0) {
                                    try {
                                        JSONObject object = new JSONObject(bean.getReturnData());
                                        if (object.getInt("code") == 1) {
                                            JSONObject payResult = object.getJSONObject("result");
                                            String type = payResult.getString("pay_type");
                                            // pay_type picks the action: the QR type closes the
                                            // pay view and shows a code from code_url (empty if
                                            // absent), the two web types load a URL into this
                                            // view, and any other type still answers "ok" with no
                                            // action.
                                            if ("wxpayqrcode".equals(type)) {
                                                GdInit.closePayView();
                                                GdInit.showQrCode(mContext, payResult.optString("code_url", ""), "wx");
                                            } else if ("wxpay".equals(type)) {
                                                JSONObject payData = payResult.getJSONObject("data");
                                                Map<String, String> extraHeaders = new HashMap<String, String>(1);
                                                extraHeaders.put("Referer", "https://" + payData.getString("safe_url"));
                                                webView.loadUrl(payData.getString("mweb_url") + "&redirect_url=" + payData.getString("safe_url") + "%3A%2F%2F", extraHeaders);
                                            } else if ("alipay".equals(type)) {
                                                JSONObject payData = payResult.getJSONObject("data");
                                                webView.loadUrl(payData.getString("url"));
                                            }
                                            result.confirm("ok");
                                        } else {
                                            // On a business failure the body's "result" text is
                                            // shown as a toast.
                                            Toast.makeText(mContext, object.getString("result"), Toast.LENGTH_LONG).show();
                                            result.confirm("err");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        result.confirm("err");
                                    }
                                } else {
                                    result.confirm("err");
                                }
                            }
                        });
                        return true;
                    case "checkWxPay":
                        // Replies "ok" when some installed activity resolves the custom-scheme
                        // intent, otherwise "err".
                        result.confirm(checkWxPayInstalled() ? "ok" : "err");
                        return true;
                    case "getDid":
                        // Replies with the device id held in infoBean.
                        result.confirm(GdInit.infoBean.getImeiId());
                        return true;
                    case "getMac":
                        // Always replies with an empty string.
                        result.confirm("");
                        return true;
                    case "httpPost":
                        // value has the form "url@@@params", and anything after a second separator
                        // is ignored; "login@@@a=1" posts "&a=1" to "login", and "login" alone
                        // posts "&". No spinner is shown here.
                        String[] strings = value.split("@@@");
                        if (strings[0] == null) {
                            return true;
                        }
                        String postUrl = strings[0];
                        String postParams = strings.length > 1 ? "&" + strings[1] : "&";
                        HttpHelper.getInstance().post(postUrl, postParams, new HttpCallbackListener() {
                            @Override
                            public void callback(HttpBean bean) {
                                if (bean.getCode() == 0) {
                                    // On success the raw response text goes back to the page
                                    // unchanged.
                                    result.confirm(bean.getReturnData());
                                } else {
                                    result.confirm("err");
                                }
                            }
                        });
                        return true;
                    case "showLoading":
                        showLoading();
                        result.confirm("ok");
                        return true;
                    case "hideLoading":
                        hideLoading();
                        result.confirm("ok");
                        return true;
                }
                // Unrecognised commands, even from the SDK page, fall back to default handling.
                return super.onJsPrompt(webView, url, messages, value, result);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings() {
        // Settings apply in order, so where one below is set twice, the later call decides its
        // value.
        WebSettings webSettings = this.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //设置js可用
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        // Lets scripts open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置最小字体
        webSettings.setMinimumFontSize(webSettings.getMinimumFontSize());
        //禁止访问文件系统
        webSettings.setAllowFileAccess(false);
        //启用Web内容缓存
        webSettings.setAppCacheEnabled(true);
        //启用Web本地存储
        webSettings.setDomStorageEnabled(true);
        //允许Web内容使用地理位置服务
        webSettings.setGeolocationEnabled(true);
        //设置应用程序缓存API的最大大小
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        //设置插件（例如NPAPI插件或Flash）的状态
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        //使用默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //true：启用Web本地存储功能
        webSettings.setDomStorageEnabled(true);
        //设置应用程序缓存的最大大小
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        //允许Web内容使用文件系统
        webSettings.setAllowFileAccess(true);
        //启用Web内容缓存
        webSettings.setAppCacheEnabled(true);
        //启用Web SQL（已过时）
        webSettings.setDatabaseEnabled(true);
        //设置WebView用于解码文本字节的默认字符编码
        webSettings.setDefaultTextEncodingName("UTF-8");
        //支持viewport元标记的宽视图模式
        webSettings.setUseWideViewPort(true);
        //允许WebView开始以概览模式格式化
        webSettings.setLoadWithOverviewMode(true);
        // Fixed at 100 percent so the system font-size preference does not rescale page text.
        webSettings.setTextZoom(100);
    }

    private void initLoading() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("请求中...");
        // Cancelable, so the user can dismiss it with back; a pending prompt still gets its reply
        // when the request completes.
        progressDialog.setCancelable(true);
    }

    /**
     * Public so other callers can drive the same dialog; does nothing if the dialog has not been
     * built.
     */
    public void showLoading() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * resolveActivity returns null when no installed activity handles a view intent for this
     * scheme, so the result is true only when some activity accepts it.
     */
    private boolean checkWxPayInstalled() {
        Uri uri = Uri.parse("weixin://");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(mContext.getPackageManager());
        return componentName != null;
    }
}
