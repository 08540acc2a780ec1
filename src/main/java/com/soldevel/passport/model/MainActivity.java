/*
 * Hosts the passport's sign-in flow and its server web pages in one activity. With a type extra,
 * onCreate turns every other extra into a page parameter and adds one web page fragment that fills
 * the window. Without one, it sets the entrance layout, wires its buttons to onClick and stacks
 * sign-in screens as views inside fl_content. The screens list is the state that text, back and
 * onSaveInstanceState share: text reads the top screen, back removes it, and the saved tags
 * rebuild the stack in order. Sign-ins pass through form, which blocks empty values, then go to
 * CometPassport, which may call showPage back with a notice or queue page.
 */
package com.soldevel.passport.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CustomDeviceIdHelper;
import com.soldevel.passport.xdsdk.IVerifyListener;
import com.soldevel.passport.xdsdk.IWebLoginListener;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.fragment.FragmentBackHandler;
import com.soldevel.passport.xdsdk.fragment.WebViewsShow;
import com.soldevel.passport.xdsdk.ui.BaseLayout;
import com.soldevel.passport.xdsdk.ui.TxwyLoginThirdLayout;
import com.soldevel.passport.xdsdk.utils.ConfigInfoUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's screen. With a "type" extra it shows that server page (thirdPay, bugReport,
 * userCenter, iLike); without one, the sign-in screens.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, IWebLoginListener, IVerifyListener {
    /**
     * A type's position plus one becomes the webType handed to each page: thirdPay gives 1 and
     * iLike gives 4. On the sign-in path type is null, so indexOf gives -1 and webType is 0.
     */
    private static final List<String> TYPES = Arrays.asList("thirdPay", "bugReport", "userCenter", "iLike");
    /** The views that the sign-in screens wire to onClick, by id. */
    private static final String[] CLICKABLE = {"btn_close", "btn_back", "iv_guest_login", "login_guest_btn_layout_id",
            "iv_fb_login", "btn_fb_login", "iv_gg_login", "btn_gg_login", "iv_twitter_login", "btn_twitter_login",
            "iv_login", "login_account_btn_layout_id", "btn_submit", "btn_register", "btn_register_submit",
            "tv_forget_password", "btn_get_code", "btn_phone_submit"};

    /**
     * The type extra; null or empty selects the sign-in screens instead of a single page.
     */
    private String type;
    /** The sign-in entrance's fl_content, which holds the screens and pages over it. */
    private FrameLayout content;
    /**
     * Screens stacked over the entrance, bottom first. Each view's tag is its layout type, which
     * onSaveInstanceState saves and onCreate replays.
     */
    private final List<View> screens = new ArrayList<>();
    /**
     * True when the entrance is a TxwyLoginThirdLayout; onClick uses it to decide where the
     * account entry leads.
     */
    private boolean v4;

    /**
     * Registered only on the sign-in path. Each SIGNIN_WITH_QUEUE broadcast resends the last
     * sign-in that CometPassport kept, so a queued player gets in without typing again.
     */
    private final BroadcastReceiver queueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CometPassport.model().signInAgain(MainActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("type");
        if (!TextUtils.isEmpty(type)) {
            Map<String, String> extras = new LinkedHashMap<>();
            for (String key : getIntent().getExtras().keySet()) {
                if (!key.equals("type")) {
                    // Each extra is sent as text through String.valueOf, so a null extra becomes
                    // the word null; the LinkedHashMap keeps the bundle's iteration order.
                    extras.put(key, String.valueOf(getIntent().getExtras().get(key)));
                }
            }
            // On a rebuild the fragment manager restores the page itself, so adding another would
            // show it twice.
            if (savedInstanceState == null) {
                showPage(new WebViewsShow(), CometPassport.pageUrl(this, type, extras));
            }
            // Returns before the receiver is registered, leaving content null; onDestroy relies on
            // that to unregister only what was registered.
            return;
        }
        View entrance = BaseLayout.getContentView(this, BaseLayout.LOGIN_TYPE_THIRD);
        v4 = entrance instanceof TxwyLoginThirdLayout;
        setContentView(entrance);
        // content is non-null from here on, and containerId and onDestroy test it to tell the two
        // modes apart.
        content = (FrameLayout) findViewById(id("fl_content"));
        wire(entrance);
        if (savedInstanceState != null) {
            // Rebuilt by the system (as on a rotation): the screens come back over the entrance.
            for (String screenType : savedInstanceState.getStringArrayList("screens")) {
                showScreen(screenType);
            }
        }
        IntentFilter filter = new IntentFilter("SIGNIN_WITH_QUEUE");
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts from other apps out; older
        // releases take the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(queueReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(queueReceiver, filter);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<String> screenTypes = new ArrayList<>();
        for (View screen : screens) {
            // The tag set in showScreen is the layout type, so the saved list is enough to rebuild
            // the stack.
            screenTypes.add((String) screen.getTag());
        }
        outState.putStringArrayList("screens", screenTypes);
    }

    @Override
    protected void onDestroy() {
        if (content != null) {
            unregisterReceiver(queueReceiver);
        }
        super.onDestroy();
    }

    /**
     * Ids are looked up by resource name at run time, so one CLICKABLE list serves every entrance
     * layout.
     */
    private int id(String name) {
        return XDHelper.getIdentifier(this, name, "id");
    }

    private int containerId() {
        // On the page path there is no fl_content, so pages go into the window's own content view.
        return content != null ? content.getId() : android.R.id.content;
    }

    private void wire(View root) {
        for (String name : CLICKABLE) {
            View v = root.findViewById(id(name));
            // A layout that lacks one of the ids is skipped rather than failing.
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    /**
     * Shows a server page over the sign-in screens, or as the page of this screen's type.
     */
    public void showPage(String url) {
        showPage(new WebViewsShow(), url);
    }

    private void showPage(WebViewsShow page, String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("webType", TYPES.indexOf(type) + 1);
        page.setArguments(args);
        // The page is added rather than replaced and put on the back stack, so it covers the
        // screens, and the back key or popBackStack removes it again.
        getSupportFragmentManager().beginTransaction().add(containerId(), page).addToBackStack(null).commit();
    }

    private String pageUrl(String page) {
        return CometPassport.pageUrl(this, page, Collections.<String, String>emptyMap());
    }

    /**
     * Shows the account, register or phone screen over the entrance.
     */
    private void showScreen(String screenType) {
        View screen = BaseLayout.getContentView(this, screenType);
        // A clickable screen takes the touches itself, so they do not fall through to the screen
        // underneath.
        screen.setClickable(true);
        screen.setTag(screenType);
        content.addView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        screens.add(screen);
        wire(screen);
    }

    private String text(String name) {
        // Always reads from the top screen. A field missing there gives an empty string, which
        // form then rejects.
        EditText field = (EditText) screens.get(screens.size() - 1).findViewById(id(name));
        return field == null ? "" : field.getText().toString().trim();
    }

    /**
     * The form of a sign-in: the given names and values; null, after a toast, when one is empty.
     */
    private Map<String, String> form(String... pairs) {
        Map<String, String> form = new LinkedHashMap<>();
        // Walks name/value pairs, ignoring an odd trailing name. Example: (name, bob, pwd, empty)
        // puts name=bob, then stops at the empty pwd, toasts and returns null, so nothing is sent.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (TextUtils.isEmpty(pairs[i + 1])) {
                XDHelper.showToast(this, XDHelper.string(this, "TXWY_XD_EMPTY_INPUT"));
                return null;
            }
            form.put(pairs[i], pairs[i + 1]);
        }
        return form;
    }

    private void signIn(String path, String... pairs) {
        Map<String, String> form = form(pairs);
        if (form != null) {
            CometPassport.model().signIn(this, path, form);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view's resource entry name, the same names as CLICKABLE, so a new
        // button needs an entry in both places.
        switch (getResources().getResourceEntryName(v.getId())) {
            case "btn_close":
                finish();
                break;
            case "btn_back":
                back();
                break;
            case "iv_guest_login":
            case "login_guest_btn_layout_id":
                guestLogin();
                break;
            case "iv_fb_login":
            case "btn_fb_login":
                facebookLogin();
                break;
            case "iv_gg_login":
            case "btn_gg_login":
                googleLogin();
                break;
            case "iv_twitter_login":
            case "btn_twitter_login":
                twitterLogin();
                break;
            case "iv_login":
            case "login_account_btn_layout_id":
                // With the server's login page on (not in review mode), the entry leads to phone
                // sign-in in v4 and to the server's login page in v3.
                if (ConfigInfoUtil.isOpenLoginHtml(this) && !CometPassport.model().isReviewMode()) {
                    if (v4) {
                        showScreen(BaseLayout.LOGIN_TYPE_VERIFYCODE);
                    } else {
                        // The cast selects the constructor that makes the login page report back
                        // through the IWebLoginListener methods below.
                        showPage(new WebViewsShow(false, (IWebLoginListener) this), pageUrl("login"));
                    }
                } else {
                    showScreen(BaseLayout.LOGIN_TYPE_ACCOUNT);
                }
                break;
            case "btn_submit":
                userLogin(text("et_input_username"), text("et_input_password"));
                break;
            case "btn_register":
                showScreen(BaseLayout.LOGIN_TYPE_REGISTER);
                break;
            case "btn_register_submit":
                signIn("/user/register", "name", text("et_input_username"), "pwd", text("et_input_password"));
                break;
            case "tv_forget_password":
                showPage(pageUrl("password"));
                break;
            case "btn_get_code":
                // Only the phone number is checked here; the captcha page receives it as a page
                // parameter.
                Map<String, String> phone = form("phone", text("et_input_phone"));
                if (phone != null) {
                    // The cast selects the constructor that makes the captcha page report back
                    // through submit.
                    showPage(new WebViewsShow(true, (IVerifyListener) this), CometPassport.pageUrl(this, "captcha", phone));
                }
                break;
            case "btn_phone_submit":
                cellphone(text("et_input_phone"), text("et_input_code"));
                break;
        }
    }

    /**
     * One step back: the top screen over the entrance, else the sign-in itself.
     */
    private void back() {
        if (screens.isEmpty()) {
            finish();
        } else {
            // Removes the top screen from both the list and the layout, keeping the two in step.
            content.removeView(screens.remove(screens.size() - 1));
        }
    }

    @Override
    public void onBackPressed() {
        // The top fragment in the container gets the back key first; with no page showing, the
        // screens step back.
        Fragment page = getSupportFragmentManager().findFragmentById(containerId());
        if (page instanceof FragmentBackHandler) {
            // The page goes back, pops itself or finishes this screen.
            ((FragmentBackHandler) page).onBackPressed();
        } else {
            back();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // CometPassport claims only platform sign-in request codes; any other result goes to the
        // default handling.
        if (!CometPassport.model().onPlatformResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void guestLogin() {
        // Signs in as a guest with the id from CustomDeviceIdHelper; an empty id is stopped by
        // form like any other empty field.
        signIn("/user/guest", "device_id", CustomDeviceIdHelper.saveCustomDeviceId(this));
    }

    @Override
    public void facebookLogin() {
        CometPassport.platformSignIn(this, "facebook");
    }

    @Override
    public void googleLogin() {
        CometPassport.platformSignIn(this, "google");
    }

    @Override
    public void twitterLogin() {
        CometPassport.platformSignIn(this, "twitter");
    }

    @Override
    public void tokenLogin(int userid, String token) {
        // Resends a known passport: userid and token become the form of /user/token.
        signIn("/user/token", "userid", String.valueOf(userid), "token", token);
    }

    @Override
    public void userLogin(String name, String pwd) {
        signIn("/user/login", "name", name, "pwd", pwd);
    }

    @Override
    public void cellphone(String phone, String captcha) {
        signIn("/user/phone", "phone", phone, "code", captcha);
    }

    /**
     * The captcha page's code: the server sends the SMS code to the phone.
     */
    @Override
    public void submit(String code) {
        // Closes the captcha page first so the phone screen is on top again for text, which reads
        // et_input_phone from it.
        getSupportFragmentManager().popBackStack();
        Map<String, String> form = form("phone", text("et_input_phone"), "captcha", code);
        if (form != null) {
            // A successful answer only shows a toast; the player then types the code on the phone
            // screen and submits it through cellphone.
            CometPassport.model().request(this, "/user/sms", form, new CometPassport.Answer() {
                @Override
                public void onAnswer(JSONObject answer) {
                    XDHelper.showToast(MainActivity.this, XDHelper.string(MainActivity.this, "TXWY_XD_CODE_SENT"));
                }
            });
        }
    }
}
