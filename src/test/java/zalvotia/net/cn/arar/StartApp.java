package zalvotia.net.cn.arar;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import server.BackendServer;
import device.SkinTester;
import zalvotia.net.cn.arar.dao.FinalDao;
import zalvotia.net.cn.arar.entity.UserInfo;
import zalvotia.net.cn.arar.utils.Config;
import zalvotia.net.cn.arar.utils.JsonHelper;
import zalvotia.net.cn.arar.utils.SPUtils;

/**
 * The start: runs the app in its host as Android would (InitApplication, then the launcher's
 * SplashActivity), carries it past the splash and prints the screen it lands on.
 * Run: mvn -q test -Dtest=StartApp -DredirectTestOutput=false [-Dstart.permission=granted|denied|denied-forever]
 * [-Dstart.ble=false] [-Dstart.bluetooth=off] [-Dstart.account=EMAIL [-Dstart.profile=NICKNAME]]
 * [-Dstart.backend=URL] [-Dstart.skinAdc=420] [-Dstart.supplyMv=3000] [-Dstart.productType=1]
 * [-Dstart.taps=ID,...|skin|ok|cancel]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Bugly's reports fail at name lookup here and print their traces; the start shows the screen.
        java.io.PrintStream out = System.out;
        System.setOut(new java.io.PrintStream(java.io.OutputStream.nullOutputStream()));
        System.setErr(System.out);
        BackendServer server = null;
        String backend = System.getProperty("start.backend");
        if (backend == null) {
            server = new BackendServer(0, "stubs/server/content.txt");
            backend = server.url();
        }
        Host host = new Host(backend, !"false".equals(System.getProperty("start.ble")),
                !"off".equals(System.getProperty("start.bluetooth")));
        String permission = System.getProperty("start.permission", "granted");
        host.grantPermissions = permission.equals("granted");
        host.deniedForGood = permission.equals("denied-forever");
        // On the app's settings page the user allows location.
        host.allowLocationInSettings();
        host.tester = new SkinTester("A4:C1:38:5A:10:01", Integer.getInteger("start.skinAdc", 420),
                Integer.getInteger("start.supplyMv", 3000), Integer.getInteger("start.productType", 1));
        String account = System.getProperty("start.account");
        if (account != null) {
            SPUtils.put(host.app, "LOGIN_ACCOUNT", account);
            if (server != null) {
                // As a login on this phone before: the account is on the backend, its token and id kept.
                String login = Host.signUpAndLogIn(backend, account, "secret12");
                SPUtils.put(host.app, Config.TOKEN, login.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1"));
                SPUtils.put(host.app, "LOGIN_ACCOUNT" + account, Integer.parseInt(login.replaceAll(".*\"userId\":(\\d+).*", "$1")));
            }
            String nickname = System.getProperty("start.profile");
            if (nickname != null) {
                new FinalDao(host.app).insertInfo(JsonHelper.transToObject("{\"email\":\"" + account
                        + "\",\"nickname\":\"" + nickname + "\",\"ftUserBodyInfoid\":1}", UserInfo.class));
            }
        }
        host.launch();
        host.advance(2500);
        // The user's taps on views (by id name), "ok" or "cancel" on the open dialog, or "skin": the
        // tester touches the skin.
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (tap.equals("skin")) host.tester.touchSkin();
            else if (tap.equals("ok") || tap.equals("cancel")) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(tap.equals("ok")
                        ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                host.idle();
            }
            else if (!tap.isEmpty()) host.click(host.app.getResources().getIdentifier(tap, "id", host.app.getPackageName()));
            host.advance(2000);
        }
        if (host.top() == null) {
            out.println("== the app finished; last message: "
                    + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } else {
            out.println("== screen: " + host.top().getClass().getName());
            out.print(host.visibleText());
            String name = host.top().getClass().getSimpleName();
            out.println("== screenshot: " + host.screenshot(new File("target/start-" + name + ".png")));
        }
        if (server != null) server.stop();
    }
}
