package com.soldevel.passport.xdsdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.IVerifyListener;
import com.soldevel.passport.xdsdk.IWebLoginListener;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.ui.TxwyNoNetworkLayout;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.wight.CustomProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

import static com.soldevel.passport.xdsdk.XDHelper.getIdentifier;

/**
 * Acts as the host's back handler: onBackPressed returns true after stepping back in WebView
 * history or when no activity is attached, and false once it has popped or finished the screen.
 */
public class WebViewsShow extends Fragment implements View.OnClickListener, FragmentBackHandler {


    private static final String TAG = "SDK";

    /**
     * Title bar text, set to "Loading..." when a page starts and to the page's title when it
     * finishes.
     */
    private TextView webTittle;
    private LinearLayout view;
    private WebView mWebView;
    /**
     * Loading dialog, created and shown only when not in justWebview mode and dismissed by
     * onPageFinished.
     */
    private Dialog mDialog;
    /**
     * Start address from the arguments; onBackPressed compares the current page with it so history
     * navigation stops at the first page.
     */
    private String url;
    private int webType;

    /**
     * Error overlay added as the first child of the root layout, hidden at first, shown on SSL
     * errors and main-frame load errors; a tap on it runs back().
     */
    private TxwyNoNetworkLayout noNetworkLayout;

    /**
     * When true, the header is hidden, no loading dialog or white background is set, and the
     * WebView gets a translucent dark background.
     */
    private boolean justWebview = false;

    /**
     * Needed by the framework to recreate the fragment; any listener is then restored in onCreate
     * from the host activity.
     */
    public WebViewsShow() {
    }

    public WebViewsShow(boolean justWebview) {
        this.justWebview = justWebview;
    }

    IWebLoginListener iWebLoginListener;

    public WebViewsShow(boolean justWebview, IWebLoginListener mIWebLoginListener) {
        this.justWebview = justWebview;
        this.iWebLoginListener = mIWebLoginListener;
    }

    IVerifyListener iVerifyListener;

    public WebViewsShow(boolean justWebview, IVerifyListener iVerifyListener) {
        this.justWebview = justWebview;
        this.iVerifyListener = iVerifyListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system (as on a rotation): the mode and the screen's listeners come back.
        if (savedInstanceState != null) {
            justWebview = savedInstanceState.getBoolean("justWebview");
            // The host activity must implement whichever listener interface was flagged, or the
            // cast throws ClassCastException.
            if (savedInstanceState.getBoolean("webLogin")) {
                iWebLoginListener = (IWebLoginListener) getActivity();
            }
            if (savedInstanceState.getBoolean("verify")) {
                iVerifyListener = (IVerifyListener) getActivity();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only presence flags are saved, not the listener objects; onCreate reads back these same
        // three keys.
        outState.putBoolean("justWebview", justWebview);
        outState.putBoolean("webLogin", iWebLoginListener != null);
        outState.putBoolean("verify", iVerifyListener != null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Makes the host window full screen and hides the status bar each time the view is
        // created.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Resources are found by name at run time through getIdentifier, so the layout and these
        // ids must exist under exactly these names in the app's resources.
        view = (LinearLayout) inflater.inflate(getIdentifier(getActivity(), "txwy_webview_show", "layout"), container, false);
        view.findViewById(getIdentifier(getActivity(), "back", "id")).setOnClickListener(this);
        view.findViewById(getIdentifier(getActivity(), "close", "id")).setOnClickListener(this);
        // init assigns mWebView from the inflated view, so it must run before onJustWebview, which
        // returns early while either is null.
        init();
        if (justWebview) {
            onJustWebview();
        }
        noNetworkLayout = new TxwyNoNetworkLayout(getActivity());
        noNetworkLayout.setVisibility(View.GONE);
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // Placed as the first child of the vertical LinearLayout, before the header and the
        // WebView.
        view.addView(noNetworkLayout, 0);


        return view;
    }

    /**
     * Hides the header and gives the WebView a half-transparent black background; setting the
     * drawable's alpha to 40 of 255 then scales that color's own alpha down further.
     */
    private void onJustWebview() {
        if (view == null || mWebView == null) {
            return;
        }
        View headView = view.findViewById(getIdentifier(getActivity(), "head", "id"));
        if (headView != null) {
            headView.setVisibility(View.GONE);
        }
        mWebView.setBackgroundColor(0x7D000000);
        mWebView.getBackground().setAlpha(40);
    }

    /**
     * Used for pages whose address contains #_withoutheader.html: hides the header and makes both
     * the root layout and the WebView background fully transparent, replacing the white background
     * init may have set.
     */
    private void onJustWebviewTransparent() {
        if (view == null || mWebView == null) {
            return;
        }
        View headView = view.findViewById(getIdentifier(getActivity(), "head", "id"));
        if (headView != null) {
            headView.setVisibility(View.GONE);
        }
        view.setBackgroundColor(0);
        mWebView.getBackground().setAlpha(0);
    }

    /**
     * Creates the optional loading dialog, configures the WebView, installs the link-handling
     * client and finally loads the url argument; the fragment must have been given arguments
     * containing "url".
     */
    private void init() {

        if (!justWebview) {
            mDialog = CustomProgressDialog.createLoadingDialog(getActivity(), getResources().getString(getIdentifier(getActivity(), "MSG_LOADING", "string")));


            // The back key cancels the dialog, but a touch outside it does not.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();

            view.setBackgroundColor(Color.WHITE);
        }

        webTittle = (TextView) view.findViewById(getIdentifier(getActivity(), "txwy_xd_tv_web", "id"));

        mWebView = (WebView) view.findViewById(getIdentifier(getActivity(), "wv_webview_show", "id"));
        // JavaScript and DOM storage are enabled for the pages' scripts, while both caches are off
        // so each load goes to the network.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Wide viewport together with overview mode scales pages to fit the screen width.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // Transparent WebView, so the root layout's background shows through until onJustWebview
        // sets its own.
        mWebView.setBackgroundColor(0);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                final Uri uri = Uri.parse(url);

                LogUtil.d("sdk uri", uri.toString());

                // Only the passport server's own pages may use the SDK's links.
                String link = uri.toString().toLowerCase(Locale.CHINESE);
                if (link.contains("comet://") || link.startsWith("cometid://")) {
                    // The current page's scheme and host with port must both equal those of the
                    // configured passport server; a comet link from any other page is swallowed
                    // without any action.
                    Uri page = Uri.parse(String.valueOf(view.getUrl()));
                    Uri server = Uri.parse(CometUtility.getServer(view.getContext(), CometUtility.PASSPORT_SERVER));
                    if (!TextUtils.equals(page.getScheme(), server.getScheme()) || !TextUtils.equals(page.getAuthority(), server.getAuthority())) {
                        return true;
                    }
                }

                // Each branch below tests the lowercased address, by prefix where it checks
                // indexOf == 0 and anywhere where it checks >= 0; only the first match runs, so
                // the order of the branches matters.
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_close") == 0) {
                    getActivity().finish();
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_web_game_quit") >= 0) {
                    LogUtil.d("WebView", "sdk_web_game_quit");

                    //注销本次登录 最后退出游戏
                    SDKTxwyPassport.signOut(getActivity());
                    CometPassport.exist();
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_payment_callback") == 0) {
                    /**
                     *  comet://sdk_payment_callback
                     */
                    Intent it = new Intent();

                    // Returns RESULT_OK with an empty Intent to whoever started the host activity,
                    // then informs the payment delegate if one is registered.
                    getActivity().setResult(Activity.RESULT_OK, it);
                    getActivity().finish();
                    /*
                    支付成功  调用游戏回调
                     */
                    LogUtil.d("WebView", "sdk txwyDidPay start");
                    if (CometOptions.m_payment_delegete != null) {
                        CometOptions.m_payment_delegete.onPayment(new SkuDetails());
                    }
                    LogUtil.d("WebView", "sdk txwyDidPay end");

                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_question_callback") == 0) {
                    /**
                     *  comet://sdk_question_callback
                     */
                    Intent it = new Intent();

                    getActivity().setResult(Activity.RESULT_OK, it);
                    getActivity().finish();


                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_bind_phone?platform_uid=") == 0) {
                    String t = uri.toString();
                    String platform_uid = t.substring(t.indexOf("=") + 1);

                    SP.putString(getActivity(), Constants.WEGAMES_PLATFORM_UID, platform_uid);

                    Intent intent = new Intent();
                    // Lets receivers registered for PASSPORT_UPDATED learn that the stored id
                    // changed.
                    intent.setAction("PASSPORT_UPDATED");
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                    }
                    LogUtil.d(TAG, "-WebViewsShow---Platform_uid: " + platform_uid);
                    LogUtil.d(TAG, "-WebViewsShow-sendBroadcast-- Action: PASSPORT_UPDATED");
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://switch_cafe_widget") == 0) {
                    CometPassport.model().userControllerGlink();

                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_request_storereview") == 0) {

                    XDHelper.showReviewAlert(view.getContext(), false);


                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_close") == 0) {

                    getActivity().finish();


                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("sdk_target_outside") >= 0) {

                    // Opens the address in an outside browser through CometUtility.startBrower
                    // instead of loading it here.
                    CometUtility.startBrower(getActivity(), uri);

                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_take_photos") == 0) {
                    // Answers the page by calling its JavaScript function with "ok"; the
                    // guest-bind queries below answer the same way.
                    view.loadUrl(String.format("javascript:sdk_should_take_snapshot('%s');", "ok"));
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_facebook") == 0) {
                    LogUtil.d(TAG, "------------sdk_should_guest_bind_facebook-----------");
                    view.loadUrl(String.format("javascript:sdk_should_guest_bind_facebook('%s');", "ok"));
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_facebook") == 0) {
                    // Starts native guest binding for the provider named by this string.
                    CometPassport.guestbinding(getActivity(), "facebook");
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_google") == 0) {
                    LogUtil.d(TAG, "------------sdk_should_guest_bind_google-----------");
                    view.loadUrl(String.format("javascript:sdk_should_guest_bind_google('%s');", "ok"));
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_twitter") == 0) {
                    LogUtil.d(TAG, "------------sdk_should_guest_bind_twitter-----------");
                    view.loadUrl(String.format("javascript:sdk_should_guest_bind_twitter('%s');", "ok"));
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_google") == 0) {
                    CometPassport.guestbinding(getActivity(), "google");
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_twitter") == 0) {
                    CometPassport.guestbinding(getActivity(), "twitter");
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_request_photos") == 0) {

                    Intent intent = new Intent();
                    intent.setType("image/*");   //选择图片
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Request code 5002 is matched in onActivityResult, which sends the chosen
                    // image back to the page.
                    startActivityForResult(intent, 5002);

                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("cometid://signin_with_queue") == 0) {
                    // 排队界面  等待
                    Intent intent = new Intent();
                    // Broadcasts SIGNIN_WITH_QUEUE so a receiver can start sign-in again, then
                    // pops this fragment.
                    intent.setAction("SIGNIN_WITH_QUEUE");
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                    }
                    LogUtil.d(TAG, "-WebViewsShow---排队结束，请重新触发登录。");
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStack();
                    }
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_dismiss") == 0) {
                    LogUtil.d(TAG, "-WebViewsShow---webview close");
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStack();
                    }
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_signin_continue") == 0) {

                    //登陆成功处理
                    getActivity().finish();

                    // finish only schedules the activity's end, so getActivity still works here;
                    // the message saved under LOGIN_MSG, or an empty string, goes to loginSuccess
                    // after loginCallback has run.
                    String msg = SP.getString(getActivity(), Constants.LOGIN_MSG, "");
                    CometPassport.model().loginCallback(getActivity());
                    //登陆成功 把msg 给游戏回调返回
                    CometPassport.model().loginSuccess(getActivity(), msg);


                } else {
                    // Not a fixed command: the checks below are separate ifs, so the login,
                    // captcha, header and reload tests are all applied to the same address.
                    if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_web_login?type=") == 0) {

                        // getQueryParameter returns the decoded value; a missing or empty type
                        // ends the handling.
                        String type = uri.getQueryParameter("type");
                        LogUtil.d(TAG, "sdk_web_login: " + type);
                        if (type == null || type.length() == 0) {
                            return true;
                        }
                        if (iWebLoginListener == null) {
                            LogUtil.d(TAG, "");
                            return true;
                        }
                        // A type value matching no case falls through the switch and does nothing.
                        switch (type) {
                            case "guest":
                                iWebLoginListener.guestLogin();
                                break;
                            case "fb":
                                iWebLoginListener.facebookLogin();
                                break;
                            case "gg":
                                iWebLoginListener.googleLogin();
                                break;
                            case "tw":
                                iWebLoginListener.twitterLogin();
                                break;
                            case "token":

                                try {
                                    String userid_s = uri.getQueryParameter("userid");
                                    String token = uri.getQueryParameter("token");
                                    LogUtil.d_permission(TAG, "userid: " + userid_s);
                                    if (userid_s == null || token == null) {
                                        return true;
                                    }
                                    // A non-numeric userid makes parseInt throw; the catch logs it
                                    // and no login is attempted.
                                    int userid = Integer.parseInt(userid_s);
                                    iWebLoginListener.tokenLogin(userid, token);
                                } catch (Exception e) {
                                    LogUtil.d(TAG, "解析pwd失败" + e.toString());
                                }
                                break;
                            case "pwd":

                                try {
                                    String name = uri.getQueryParameter("name");
                                    String pwd = uri.getQueryParameter("pwd");
                                    if (name == null || pwd == null) {
                                        return true;
                                    }
                                    LogUtil.d_permission(TAG, "name: " + name);

                                    iWebLoginListener.userLogin(name, pwd);

                                } catch (Exception e) {
                                    LogUtil.d(TAG, "解析pwd失败" + e.toString());
                                }
                                break;
                            case "phone":
                                String phone = uri.getQueryParameter("phone");
                                String captcha = uri.getQueryParameter("captcha");

                                LogUtil.d_permission(TAG, "phone: " + phone);
                                LogUtil.d_permission(TAG, "captcha: " + captcha);
                                if (phone == null || captcha == null) {
                                    return true;
                                }
                                // Both phone and captcha must be present; if either is missing the
                                // method has already returned.
                                iWebLoginListener.cellphone(phone, captcha);
                                break;
                        }
                    }

                    if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_web_captcha?code=") == 0) {

                        String code = uri.toString();
                        int start = code.indexOf("code=") + 5;
                        int end = code.length();
                        code = code.substring(start, end);
                        LogUtil.d_permission(TAG, "验证码：" + code);

                        if (iVerifyListener != null) {
                            iVerifyListener.submit(code);
                        }
                    }
                    // A match switches the screen to the transparent headerless look; the page
                    // itself is still loaded by the next check.
                    if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("#_withoutheader.html") > 0) {
                        LogUtil.d(TAG, "-----withoutheader----");
                        onJustWebviewTransparent();
                    }
                    if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://") != 0) {
                        view.loadUrl(url);
                    }
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Shows the title of the finished page; this and onPageStarted run on every page
                // load, including links loaded above.
                webTittle.setText(view.getTitle());
                try {
                    // The dialog is closed only while the activity is still alive, and any
                    // exception from the dismiss is ignored, so a page that finishes after the
                    // host has gone does not fail.
                    if (mDialog != null && mDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                        mDialog.dismiss();
                    }
                }catch (Exception e){

                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webTittle.setText("Loading...");
            }


            /**
             * 收到服务器返回的错误.
             */
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || errorResponse == null) {
                    return;
                }
                // HTTP status errors are only logged; the error layout is not shown for them.
                int code = errorResponse.getStatusCode();
                try {
                    LogUtil.d(TAG, "myLog: -- onReceivedHttpError :" + code);
                } catch (Exception ex) {

                }
            }

            /**
             * 收到SSL错误.
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The superclass call cancels the request, so the page is not loaded and the error
                // layout is shown in its place.
                super.onReceivedSslError(view, handler, error);
                if (noNetworkLayout != null) {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
                LogUtil.d(TAG, "onReceivedSslError!!!!!!");

            }

            /**
             * 访问网络收到错误.
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This older callback has no frame filter; on newer versions it is also reached
                // from the superclass call in the overload below for main-frame errors.
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.d(TAG, "Deprecated:onReceivedError -- errorCode :" + errorCode);
                LogUtil.d(TAG, "Deprecated:onReceivedError -- description :" + description);
                if (noNetworkLayout != null) {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            }

            /**
             * 收到返回的错误.
             */
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Android 版本变量
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || error == null || !request.isForMainFrame()) {
                    return;
                }
                LogUtil.d(TAG, "--onReceivedError--" + error.getErrorCode());
                LogUtil.d(TAG, "--onReceivedError--" + error.getDescription());
                if (noNetworkLayout != null) {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }

            }
        });
        // The page is loaded only after the client is installed, so redirects and errors of the
        // first page are also handled by it.
        Bundle bundle = this.getArguments();
        webType = bundle.getInt("webType");
        url = bundle.getString("url");
        LogUtil.d_permission(TAG, "url:" + url);
        mWebView.loadUrl(url);
    }


    /**
     * 回应
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 5002) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            LogUtil.d("uri", uri.toString());
            ContentResolver cr = getActivity().getContentResolver();
            try {
                InputStream in = cr.openInputStream(uri);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The image is re-encoded as JPEG at quality 85 and then as Base64 without line
                // breaks, so it fits into one JavaScript string literal for sdk_snapshot.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);

                String pic = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);

                mWebView.loadUrl(String.format("javascript:sdk_snapshot('%s');", pic));

            } catch (Exception e) {
                LogUtil.d("Exception", e.getMessage());

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Close button: a "thirdPay" type extra makes the payment delegate get onCancel, any
        // non-empty type also finishes the activity, and the fragment is popped in every case.
        if (v.getId() == getIdentifier(v.getContext(), "close", "id")) {
            LogUtil.d("WebView", "sdk onClick start");
            Intent intent = getActivity().getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.getString("type", "").length() > 0
                    && bundle.getString("type", "").equals("thirdPay")) {
                if (CometOptions.m_payment_delegete != null) {
                    LogUtil.d("WebView", "sdk txwyDidPay start");
                    CometOptions.m_payment_delegete.onCancel();
                    LogUtil.d("WebView", "sdk txwyDidPay stop");
                }
            }
            if (bundle != null && bundle.getString("type", "").length() > 0) {
                getActivity().finish();
            }

            getFragmentManager().popBackStack();
        } else if (v.getId() == getIdentifier(v.getContext(), "back", "id")) {
            onBackPressed();
        }

    }

    /**
     * A "thirdPay" host reports the cancel first, even when the press only goes back one page in
     * the WebView.
     */
    @Override
    public boolean onBackPressed() {
        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        LogUtil.d("WebView", "sdk onClick start");

        if (bundle != null && bundle.getString("type", "").length() > 0
                && bundle.getString("type", "").equals("thirdPay")) {
            if (CometOptions.m_payment_delegete != null) {
                LogUtil.d("WebView", "sdk txwyDidPay start");
                CometOptions.m_payment_delegete.onCancel();
                LogUtil.d("WebView", "sdk txwyDidPay stop");
            }
        }
        boolean ret = false;
        if (mWebView.canGoBack()) {
            // Stops history navigation at the start page: when the current address equals url,
            // back leaves the screen instead of going to an earlier entry.
            if (!mWebView.getUrl().equals(url)) {
                mWebView.goBack();
                ret = true;
            } else {
                ret = back();
            }
        } else {
            ret = back();
        }
        return ret;
    }

    /**
     * Finishes the host when its intent carries a non-empty type extra and always pops the back
     * stack; with an activity attached it returns false, and true when there is none.
     */
    private boolean back() {
        boolean ret = false;
        if (getActivity() == null) {
            LogUtil.d(TAG,"------getActivity() == null-------");
            return true;
        }

        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            if (bundle.getString("type", "").length() > 0) {
                getActivity().finish();
                ret = false;
            }
        }
        // Runs even after finish, so the fragment is removed from the back stack while the
        // activity closes.
        getFragmentManager().popBackStack();
        return ret;
    }
}
