/*
 * Robolectric tests of which login screen BaseLayout.getContentView builds for each login type,
 * and which views it holds, with and without the game settings that TestSupport sets. Without
 * txwy_login_v4_view, the entrance and account screens come from the older classes and the
 * register type gives null. With it, the v4 classes appear and Twitter replaces Facebook as
 * txwy_login_facebook_or_twitter chooses. The register and phone-code screens then exist too. A
 * last test checks that a hidden account entry stays in the view tree.
 */
package com.soldevel.passport.xdsdk.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.soldevel.passport.TestSupport;
import com.soldevel.passport.xdsdk.XDHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseLayoutTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before each activity is built, so each test starts from the same layout version
        // state whatever an earlier test set.
        TestSupport.resetLayoutVersion();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Resolves each id name to a resource id through XDHelper.getIdentifier, then asserts it is
     * nonzero and is found under root. The id name is the failure message, so a failing check
     * names the missing view.
     */
    private void assertViews(View root, String... ids) {
        for (String id : ids) {
            int resId = XDHelper.getIdentifier(activity, id, "id");
            assertTrue(id, resId != 0);
            assertNotNull(id, root.findViewById(resId));
        }
    }

    @Test
    public void v3EntranceAndAccountScreenWithoutTheSetting() {
        View entrance = BaseLayout.getContentView(activity, BaseLayout.LOGIN_TYPE_THIRD);
        assertTrue(entrance instanceof TXWYLoginEntraceRelativeLayout);
        assertViews(entrance, "rl_main", "btn_close", "iv_logo", "iv_fb_login", "iv_gg_login", "iv_guest_login", "iv_login", "fl_content");

        View account = BaseLayout.getContentView(activity, BaseLayout.LOGIN_TYPE_ACCOUNT);
        assertTrue(account instanceof TxwyLoginRelativelayout);
        assertViews(account, "btn_back", "btn_close", "et_input_username", "et_input_password", "btn_submit", "tv_forget_password", "btn_fb_login", "btn_gg_login");
        // btn_register is a real resource id, as the v4 test shows, yet the v3 account screen must
        // not contain it.
        assertNull(account.findViewById(XDHelper.getIdentifier(activity, "btn_register", "id")));
        // The v3 layouts have no register or phone screen.
        assertNull(BaseLayout.getContentView(activity, BaseLayout.LOGIN_TYPE_REGISTER));
    }

    @Test
    public void v4EntranceAndScreensWithTheSetting() {
        // Both settings are set before getContentView is called, since the views built below
        // depend on them.
        TestSupport.setSetting("txwy_login_v4_view", "true");
        TestSupport.setSetting("txwy_login_facebook_or_twitter", "twitter");
        View entrance = BaseLayout.getContentView(activity, BaseLayout.LOGIN_TYPE_THIRD);
        assertTrue(entrance instanceof TxwyLoginThirdLayout);
        assertViews(entrance, "rl_main", "btn_close", "iv_logo", "iv_twitter_login", "iv_gg_login", "iv_guest_login", "iv_login",
                "login_guest_btn_layout_id", "login_account_btn_layout_id", "fl_content");
        // Choosing Twitter leaves the Facebook button out of the tree altogether, rather than
        // merely hiding it.
        assertNull(entrance.findViewById(XDHelper.getIdentifier(activity, "iv_fb_login", "id")));

        View account = BaseLayout.getContentView(activity, BaseLayout.LOGIN_TYPE_ACCOUNT);
        assertTrue(account instanceof TxwyLoginAcountLayout);
        assertViews(account, "btn_back", "btn_close", "et_input_username", "et_input_password", "btn_submit", "btn_register",
                "tv_forget_password", "btn_twitter_login", "btn_gg_login");
        assertViews(BaseLayout.getContentView(activity, BaseLayout.LOGIN_TYPE_REGISTER), "et_input_username", "et_input_password", "btn_register_submit");
        assertViews(BaseLayout.getContentView(activity, BaseLayout.LOGIN_TYPE_VERIFYCODE), "et_input_phone", "et_input_code", "btn_get_code", "btn_phone_submit");
    }

    @Test
    public void hiddenAccountEntryStaysFindable() {
        TestSupport.setSetting("txwy_show_account_entry", "false");
        View entrance = BaseLayout.getContentView(activity, BaseLayout.LOGIN_TYPE_THIRD);
        // findViewById must still return iv_login, or isShown() would throw a
        // NullPointerException. isShown() false means the view or one of its parents is not
        // visible.
        assertFalse(entrance.findViewById(XDHelper.getIdentifier(activity, "iv_login", "id")).isShown());
    }
}
