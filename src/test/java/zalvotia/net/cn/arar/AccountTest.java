/*
 * Robolectric tests that drive the login screen through clicks and typed text against the test
 * backend. They then check the screen on top, the toast shown, the saved preferences and the
 * accounts the backend holds. Registration, login errors, guest skip, the password toggle and the
 * Facebook and WeChat buttons are each covered.
 */
package zalvotia.net.cn.arar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.facebook.login.LoginManager;
import zalvotia.net.cn.arar.activity.AddUserDetailActivity;
import zalvotia.net.cn.arar.activity.MainActivity;
import zalvotia.net.cn.arar.activity.loginActivity;
import zalvotia.net.cn.arar.services.SynDataService;
import zalvotia.net.cn.arar.utils.SPUtils;

/** Register, log in, skip, show password, Facebook and WeChat. */
public class AccountTest extends AppTest {

    @Test
    public void registerCreatesAccountAndLogsInToProfileSetup() {
        toLogin();
        // The register link is clicked first, so the same submit button in logIn creates the
        // account.
        host.click(R.id.splash_register_tv);
        logIn("new@example.com", "abc123");
        AddUserDetailActivity setup = host.top(AddUserDetailActivity.class);
        assertTrue(server.accounts.containsKey("new@example.com"));
        assertEquals("new@example.com", setup.getIntent().getStringExtra("LOGIN_ACCOUNT"));
        assertNotNull(host.service(SynDataService.class));
        // A non-empty "mytoken" preference shows the login reply was stored.
        assertFalse(((String) SPUtils.get(host.app, "mytoken", "")).isEmpty());
    }

    @Test
    public void registerRejectsKnownEmailAndBadInput() throws Exception {
        registerWithProfile("ann@example.com", "secret12", "Ann");
        toLogin();
        host.click(R.id.splash_register_tv);
        type(R.id.login_user_et, "ann@example.com");
        type(R.id.login_password_et, "other123");
        host.click(R.id.login_query_bt);
        // The reply comes back asynchronously, so the test waits for the latest dialog to close
        // before reading the toast.
        host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertToast(R.string.registered_email_tips);

        // The remaining cases get their tip without any dialog wait, and bob is never created.
        type(R.id.login_user_et, "not-an-email");
        host.click(R.id.login_query_bt);
        assertToast(R.string.email_correct_tips);
        type(R.id.login_user_et, "bob@example.com");
        // Both "abc" and "abc-1234" get the same password tip.
        type(R.id.login_password_et, "abc");
        host.click(R.id.login_query_bt);
        assertToast(R.string.password_fill_in_tips);
        type(R.id.login_password_et, "abc-1234");
        host.click(R.id.login_query_bt);
        assertToast(R.string.password_fill_in_tips);
        assertFalse(server.accounts.containsKey("bob@example.com"));
    }

    @Test
    public void loginWithProfileOpensMain() throws Exception {
        loggedInWithProfile("lily@example.com");
        assertEquals("lily@example.com", SPUtils.get(host.app, "LOGIN_ACCOUNT", ""));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginErrorsShowTheirTipsAndDismissTheDialog() throws Exception {
        registerWithProfile("ann@example.com", "secret12", "Ann");
        toLogin();
        // Each case pairs by index with its tip: unknown email, then wrong password.
        String[][] cases = {{"nobody@example.com", "secret12"}, {"ann@example.com", "wrong123"}};
        int[] tips = {R.string.emali_not_registered, R.string.passwrd_wrong_tips};
        for (int i = 0; i < cases.length; i++) {
            type(R.id.login_user_et, cases[i][0]);
            type(R.id.login_password_et, cases[i][1]);
            host.click(R.id.login_query_bt);
            host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertToast(tips[i]);
        }
        // With the backend stopped the request fails, giving login_failed and leaving
        // loginActivity on top.
        server.stop();
        type(R.id.login_password_et, "secret12");
        host.click(R.id.login_query_bt);
        host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertToast(R.string.login_failed);
        host.top(loginActivity.class);
    }

    @Test
    public void skipOpensMainAsGuest() {
        toLogin();
        host.click(R.id.ib_to_skip);
        host.top(MainActivity.class);
        // A guest leaves LOGIN_ACCOUNT unset, so the empty default comes back.
        assertEquals("", SPUtils.get(host.app, "LOGIN_ACCOUNT", ""));
    }

    @Test
    public void passwordCanBeShownAndHidden() {
        toLogin();
        EditText password = host.top().findViewById(R.id.login_password_et);
        host.click(R.id.login_password_isshow_iv);
        // The first click expects the password variation alone; the second expects it combined
        // with TYPE_CLASS_TEXT.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        host.click(R.id.login_password_isshow_iv);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    @Test
    public void facebookLoginGoesThroughTheServer() {
        // The Facebook login action is answered with user_id fb-1001, which the backend then holds
        // as the account name.
        host.answers.put(LoginManager.ACTION_LOGIN, request -> new Intent().putExtra("user_id", "fb-1001"));
        toLogin();
        host.click(R.id.login_other_fb_iv);
        host.waitUntil(() -> host.top() instanceof AddUserDetailActivity);
        assertTrue(server.accounts.containsKey("fb-1001"));
        assertEquals("fb-1001", SPUtils.get(host.app, "LOGIN_ACCOUNT", ""));
    }

    @Test
    public void wechatRequestGoesOutAndNothingFollows() {
        toLogin();
        host.click(R.id.login_other_wx_iv);
        // The WeChat click leaves loginActivity on top and no account saved.
        host.top(loginActivity.class);
        assertEquals("", SPUtils.get(host.app, "LOGIN_ACCOUNT", ""));
    }
}
