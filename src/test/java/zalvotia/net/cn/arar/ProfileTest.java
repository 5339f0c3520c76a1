/*
 * Tests profile setup and the personal center through Host. Wheel pickers are driven inside their
 * popup windows. Gallery and camera requests are answered through host.answers. The test server's
 * account records and photo count show what the app saved, and logout is checked against
 * preferences and the local database.
 */
package zalvotia.net.cn.arar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.BackendServer;
import pub.devrel.easypermissions.EasyPermissions;
import zalvotia.net.cn.arar.activity.AddUserDetailActivity;
import zalvotia.net.cn.arar.activity.MainActivity;
import zalvotia.net.cn.arar.activity.base.InitApplication;
import zalvotia.net.cn.arar.activity.loginActivity;
import zalvotia.net.cn.arar.dao.FinalDao;
import zalvotia.net.cn.arar.entity.UserInfo;
import zalvotia.net.cn.arar.utils.SPUtils;
import zalvotia.net.cn.arar.wheel.WheelView;

/** Profile setup and the personal center. */
public class ProfileTest extends AppTest {

    /**
     * Taps the field, finds the newest popup, sets the wheel and taps OK; returns the wheel so its
     * child views can be checked.
     */
    private WheelView pick(int field, int wheel, int item) {
        host.click(field);
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        WheelView view = popup.getContentView().findViewById(wheel);
        view.setCurrentItem(item);
        popup.getContentView().findViewById(R.id.btn_popup_ok).performClick();
        host.idle();
        return view;
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /** Taps the avatar and picks "Gallery" (1) or "Camera" (0); waits for the upload. */
    private void chooseAvatar(int which, int photosBefore) {
        // photosBefore is the server's photo count before the tap; after the count rises, 100 ms
        // pass so the app can handle the upload's reply.
        host.click(R.id.user_iv);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        host.idle();
        host.waitUntil(() -> server.photoCount() > photosBefore);
        host.advance(100);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void setupCompletesWithWheelsAndGalleryAvatar() throws Exception {
        // The content URI serves a real PNG from the project's resources, and ACTION_PICK is
        // answered with that URI, which gives RESULT_OK.
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(host.app.getContentResolver()).registerInputStream(picture,
                new ByteArrayInputStream(Files.readAllBytes(Paths.get("src/main/res/mipmap/user_head_icon.png"))));
        host.answers.put(Intent.ACTION_PICK, request -> new Intent().setData(picture));
        toLogin();
        // Logging in with a fresh account from the register screen is expected to lead to the
        // profile setup screen.
        host.click(R.id.splash_register_tv);
        logIn("new@example.com", "abc123");
        host.top(AddUserDetailActivity.class);

        host.click(R.id.user_complete);
        assertToast(R.string.fill_in_information);
        type(R.id.user_name_dt, "Mei");
        // At xhdpi, the wheel's child at index 2 is expected to use the skin_max_size text size
        // after item 1 is chosen.
        TextView chosen = pick(R.id.user_sex_tv, R.id.wv_sex, 1).getChildAt(2).findViewById(R.id.tempValue);
        assertEquals(host.app.getResources().getDimension(R.dimen.skin_max_size), chosen.getTextSize(), 0.01);
        assertEquals("女", text(R.id.user_sex_tv));
        pick(R.id.user_birth_tv, R.id.wv_year, 62);
        assertEquals("1992-01-01", text(R.id.user_birth_tv));
        host.click(R.id.user_complete);
        // With name, sex and birth filled in, the missing avatar is the only remaining error.
        assertToast(R.string.set_avatar_tips);

        chooseAvatar(1, 0);
        // Host grants all requested permissions by default, so the avatar flow is left holding
        // these three.
        assertTrue(EasyPermissions.hasPermissions(host.app, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        host.click(R.id.user_complete);
        host.waitUntil(() -> host.top() instanceof MainActivity);
        assertEquals(0, host.top().getIntent().getIntExtra("sex", -1));
        BackendServer.Account account = server.accounts.get("new@example.com");
        assertEquals("Mei", account.nickname());
        assertTrue(account.photo().startsWith(server.url() + "photo/"));
        assertEquals(account.photo(), InitApplication.getInstance().getUserInfo().getPhoto());
        assertEquals(1, new FinalDao(host.app).getDbListByEmail(UserInfo.class, "new@example.com").size());
    }

    @Test
    public void personalCenterSavesEachChange() throws Exception {
        // The camera answer returns an 8×8 bitmap in the "data" extra.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        host.answers.put(MediaStore.ACTION_IMAGE_CAPTURE, request -> new Intent().putExtra("data", photo));
        loggedInWithProfile("lily@example.com");
        host.click(R.id.ib_title_left);
        host.top(AddUserDetailActivity.class);
        assertEquals("Lily", text(R.id.user_name_dt));
        assertEquals("女", text(R.id.user_sex_tv));
        assertEquals("1995-04-03", text(R.id.user_birth_tv));
        assertEquals(string(R.string.logout_bt), text(R.id.user_complete));

        BackendServer.Account account = server.accounts.get("lily@example.com");
        pick(R.id.user_sex_tv, R.id.wv_sex, 0);
        // Each change is expected to reach the backend on its own, with no save button.
        host.waitUntil(() -> account.sex() == 1);
        type(R.id.user_name_dt, "Lily Chen");
        // Lets 300 ms of phone time pass after typing before the backend nickname is checked.
        host.advance(300);
        host.waitUntil(() -> account.nickname().equals("Lily Chen"));
        chooseAvatar(0, 0);
        host.waitUntil(() -> account.photo().startsWith(server.url() + "photo/"));
        host.click(R.id.ib_title_left_back);
        host.top(MainActivity.class);
    }

    @Test
    public void logoutClearsTheAccountAndOpensLogin() throws Exception {
        loggedInWithProfile("lily@example.com");
        host.click(R.id.ib_title_left);
        // On the personal center this button shows the logout label.
        host.click(R.id.user_complete);
        host.top(loginActivity.class);
        // Logout must also remove MainActivity from the stack, and clear the saved account, token
        // and local profile row.
        assertEquals(null, host.find(MainActivity.class));
        assertEquals("", SPUtils.get(host.app, "LOGIN_ACCOUNT", ""));
        assertEquals("", SPUtils.get(host.app, "mytoken", ""));
        assertTrue(new FinalDao(host.app).getDbListByEmail(UserInfo.class, "lily@example.com").isEmpty());
    }
}
