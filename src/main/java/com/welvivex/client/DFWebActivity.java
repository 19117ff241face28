/*
 * Hosts a JavaScript-enabled web view that opens a start page passed in the intent, with the
 * application's common API parameters appended to its query. The WebViewClient shows a progress
 * bar while a page loads. It also broadcasts whether the current page lies under the start URL, so
 * a tab bar can be shown or hidden. Links that are not http(s), and links to files, are routed to
 * other apps. A page can ask for login through the rickjs bridge, and the result comes back to the
 * page's loginCallback. Image uploads go through a system chooser, whose result returns in the
 * same onActivityResult to whichever stored callback is waiting.
 */
package com.welvivex.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.IntentUtil;
import cn.taldeno.core.util.UrlUtil;
import cn.taldeno.core.view.ObservableWebView;

import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.constant.ActionCode;
import com.welvivex.client.ui.web.JavascriptInterface;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class DFWebActivity extends BaseCommonActivity {

    private ObservableWebView webView;
    private ProgressBar web_progress;

    public static final int REQUEST_LOGIN_RESULTCODE = 2;
    public static final String INTENT_START_URL = "startUrl";
    /**
     * This default holds only until initData replaces it with the intent extra; both the tab
     * broadcast and the login host check compare against the current value.
     */
    private String startUrl = "http://m.eduportal.example/nj.html";
    /**
     * Last URL seen in onLogin that was not a javascript: URL; the host check there reads it.
     */
    private String pageUrl;

    private JavascriptInterface rickjs;


    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web_home);
    }

    @Override
    protected void initView() {
        webView = (ObservableWebView) findViewById(R.id.webview);
        web_progress = (ProgressBar) findViewById(R.id.web_progress);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        // A wide viewport together with overview mode lays the page out at its declared width and
        // zooms out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

            //网页选择文件时打开图片选择器
            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                }

                // These are not overrides of the public WebChromeClient API. Each openFileChooser
                // variant stores the single-Uri callback and opens a chooser limited to images,
                // whose result arrives under FILECHOOSER_RESULTCODE.
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,String capture) {
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    DFWebActivity.this.startActivityForResult( Intent.createChooser( i, "完成操作需要使用" ), FILECHOOSER_RESULTCODE);
                }

                public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ) {
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    DFWebActivity.this.startActivityForResult( Intent.createChooser( i, "完成操作需要使用" ), FILECHOOSER_RESULTCODE );
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    DFWebActivity.this.startActivityForResult( Intent.createChooser( i, "完成操作需要使用" ), FILECHOOSER_RESULTCODE );
                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    //Android 5.0起网页选择文件走这里,结果交给filePathCallback
                    openFileChooser(null);
                    // The call above leaves mUploadMessage null, so only this array callback
                    // receives the pick. Returning true means the activity must answer it, which
                    // onActivityResult does even on cancel.
                    mFilePathCallback = filePathCallback;
                    return true;
                }

            });

        webView.setWebViewClient(new WebViewClient(){
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                web_progress.setVisibility(View.VISIBLE);
                CorePreferences.ERROR("onPageStarted:"+url);
                super.onPageStarted(view, url, favicon);
                // This is a prefix match, so the start page with the appended query, such as
                // startUrl followed by ?k=v, still counts as inside and shows the tab; any other
                // page sends false.
                if (url.startsWith(startUrl)) {
                    Intent refreshTabIntent = new Intent(ActionCode.ACTION_REFRESH_TAB);
                    refreshTabIntent.putExtra(MenuActivity.INTENT_SHOW_TAB, true);
                    sendBroadcast(refreshTabIntent);
                }else {
                    Intent refreshTabIntent = new Intent(ActionCode.ACTION_REFRESH_TAB);
                    refreshTabIntent.putExtra(MenuActivity.INTENT_SHOW_TAB, false);
                    sendBroadcast(refreshTabIntent);
                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                web_progress.setVisibility(View.INVISIBLE);
            }

            // Returns true so the WebView does not load the URL itself. Every path does this
            // except a non-http URL that fails to parse, which returns false and leaves loading to
            // the WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = true;
                if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
                    //Is not html
                    try {
                        // URI_INTENT_SCHEME parses intent: links as well as plain schemes. Adding
                        // BROWSABLE and clearing the component let the system pick only activities
                        // that accept browsable links.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        startActivity(intent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        handled = false;
                    } catch (ActivityNotFoundException e) {
                        //没有能打开该链接的应用,忽略
                        e.printStackTrace();
                    }

                } else {
                    //Html
                    if (!TextUtils.isEmpty(url)) {
                        boolean isFile = false;
                        try {
                            // Any exception from the check leaves isFile false, so the URL loads
                            // as an ordinary page.
                            isFile = UrlUtil.isMIMEType(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isFile) {
                            //使用Intent打开
                            Intent intent = IntentUtil.getUriIntent(DFWebActivity.this, url);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                //没有能打开该文件的应用,忽略
                                e.printStackTrace();
                            }
                            return handled;
                        }
                    }
                    //使用普通打开
                    view.loadUrl(url);
                }
                return handled;
            }

        });
        webView.getSettings().setBuiltInZoomControls(true);

        // The bridge gets this activity and the application, and its login request reaches onLogin
        // below.
        rickjs = new JavascriptInterface(this, (FyApplication)mApplication);
        rickjs.setOnLoginListener(new JavascriptInterface.OnLoginListener() {
            @Override
            public void onLogin() {
                //只响应起始页所在站点的网页; 执行过的javascript:回调不是网页地址
                if (!URLUtil.isJavaScriptUrl(webView.getUrl())) {
                    pageUrl = webView.getUrl();
                }
                // The empty-string concatenation keeps Uri.parse from receiving null when no page
                // URL has been recorded yet.
                if (!TextUtils.equals(Uri.parse(startUrl).getHost(), Uri.parse("" + pageUrl).getHost())) {
                    return;
                }
                Intent intent = new Intent(DFWebActivity.this, LoginActivity.class);
                // REQUEST_LOGIN_RESULTCODE routes the answer to onActivityResult, which passes
                // true to loginCallback only for RESULT_OK.
                startActivityForResult(intent, REQUEST_LOGIN_RESULTCODE);
            }
        });
        // Page scripts reach the bridge as the global object rickjs.
        webView.addJavascriptInterface(rickjs,"rickjs");

    }

    @Override
    protected void initData() {
        // Replaces the default start URL, so the tab broadcast and the login check use the
        // caller's URL.
        startUrl = getIntent().getStringExtra(INTENT_START_URL);
        String url = generateUrlWithSystemParam(this, startUrl);
        webView.loadUrl(url);
    }

    /**
     * Appends the application's common API parameters, form-encoded as UTF-8, to url. The context
     * is either an Activity, whose application is used, or is cast straight to FyApplication.
     */
    public static String generateUrlWithSystemParam(Context context, String url) {
        FyApplication application;
        if (context instanceof Activity) {
            application = (FyApplication) ((Activity)context).getApplication();
        }else {
            application = (FyApplication)context;
        }
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        ((HttpApi) application.getApi()).addCommonParams(olist);
        return  -1 == url.indexOf("?") ? url +"?"+URLEncodedUtils.format(olist, "UTF-8") : url +"&"+URLEncodedUtils.format(olist, "UTF-8") ;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN_RESULTCODE) {
            CorePreferences.DEBUG("Login callback");
            // Any result other than RESULT_OK, including a cancelled login, reaches the page as
            // false.
            boolean success = (resultCode == Activity.RESULT_OK);
            webView.loadUrl("javascript:loginCallback("+success+")");
        }

        if (requestCode==FILECHOOSER_RESULTCODE){
            // A cancel or a missing intent yields null, which the callbacks take as no file
            // chosen.
            Uri result = data == null || resultCode != RESULT_OK ? null
                    : data.getData();
            if (null != mFilePathCallback) {
                // Each callback is cleared after one answer, so a later result cannot reach a
                // finished request.
                mFilePathCallback.onReceiveValue(result == null ? null : new Uri[] { result });
                mFilePathCallback = null;
            }
            if (null == mUploadMessage){
                return;
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back walks the web history first; only when there is nothing to go back to does the key
        // reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Kept distinct from REQUEST_LOGIN_RESULTCODE (2) so onActivityResult can tell the chooser's
     * result from the login's.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * These are the pending chooser callbacks: mUploadMessage comes from the openFileChooser
     * variants and mFilePathCallback from onShowFileChooser.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;

}
