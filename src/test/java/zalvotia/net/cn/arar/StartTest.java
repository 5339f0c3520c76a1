/*
 * Checks where the launch from SplashActivity leads: the login screen, profile setup or the main
 * screen, depending on the saved account and local profile. Also checks what happens when location
 * permission is refused. Each test sets preferences, database rows or host permission flags before
 * host.launch().
 */
package zalvotia.net.cn.arar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import zalvotia.net.cn.arar.activity.AddUserDetailActivity;
import zalvotia.net.cn.arar.activity.MainActivity;
import zalvotia.net.cn.arar.activity.SplashActivity;
import zalvotia.net.cn.arar.activity.loginActivity;
import zalvotia.net.cn.arar.dao.FinalDao;
import zalvotia.net.cn.arar.entity.UserInfo;
import zalvotia.net.cn.arar.utils.SPUtils;

/** The start's routing. */
public class StartTest extends AppTest {

    @Test
    public void nothingSavedLandsOnLoginAfterTwoSeconds() {
        host.launch();
        // At 1.9 s the splash is still on top and by 2.1 s the login screen is, so the switch
        // falls between the two.
        host.advance(1900);
        host.top(SplashActivity.class);
        host.advance(200);
        host.top(loginActivity.class);
    }

    @Test
    public void savedAccountRoutesByLocalProfile() throws Exception {
        SPUtils.put(host.app, "LOGIN_ACCOUNT", "ann@example.com");
        // The user id is kept under LOGIN_ACCOUNT plus the email. With no local profile for that
        // email the app opens setup and passes the id 7 along.
        SPUtils.put(host.app, "LOGIN_ACCOUNTann@example.com", 7);
        host.launch();
        host.advance(2100);
        AddUserDetailActivity setup = host.top(AddUserDetailActivity.class);
        assertEquals(7, setup.getIntent().getIntExtra("sysUserInfoID", 0));
    }

    @Test
    public void savedAccountWithProfileLandsOnMain() throws Exception {
        SPUtils.put(host.app, "LOGIN_ACCOUNT", "ann@example.com");
        UserInfo info = zalvotia.net.cn.arar.utils.JsonHelper.transToObject(
                "{\"email\":\"ann@example.com\",\"nickname\":\"Ann\",\"ftUserBodyInfoid\":3}", UserInfo.class);
        // A profile row for the saved email is what sends the start to the main screen.
        new FinalDao(host.app).insertInfo(info);
        host.launch();
        host.advance(2100);
        host.top(MainActivity.class);
    }

    @Test
    public void deniedLocationShowsTipAndFinishes() {
        host.grantPermissions = false;
        host.launch();
        assertToast(R.string.app_permissions_gps_refused_tips);
        // An empty stack means every activity has finished, the splash included.
        assertTrue(host.stack.isEmpty());
        // Denied for good: cancelling the settings dialog ends the start the same way.
        host.deniedForGood = true;
        host.launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.idle();
        assertTrue(host.stack.isEmpty());
    }

    @Test
    public void locationAllowedInSettingsGoesOn() {
        host.grantPermissions = false;
        host.deniedForGood = true;
        host.allowLocationInSettings();
        host.launch();
        // Confirming the settings dialog after location was allowed there lets the normal
        // two-second route go on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.advance(2100);
        host.top(loginActivity.class);
    }

    @Test
    public void phoneLanguageIsFetchedAndSaved() {
        host.launch();
        // SPUtils.get returns the stored value as an object, so it is cast before comparing with
        // 2; 1 is only the default.
        host.waitUntil(() -> (Integer) SPUtils.get(host.app, "language", 1) == 2);
    }
}
