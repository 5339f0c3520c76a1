package zalvotia.net.cn.arar;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;
import zalvotia.net.cn.arar.activity.MainActivity;
import zalvotia.net.cn.arar.activity.loginActivity;

/** Each test: a fresh backend stand-in on a free port and a host whose backend setting points at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected Host host;

    @Before
    public void startBackend() throws Exception {
        zalvotia.net.cn.arar.ipremanager.IpreService.connectStateMap.clear();
        server = new BackendServer(0, "stubs/server/content.txt");
        host = new Host(server.url(), true, true);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    protected String string(int id) {
        return host.app.getString(id);
    }

    protected void assertToast(int id) {
        assertEquals(string(id), ShadowToast.getTextOfLatestToast());
    }

    protected void type(int id, String text) {
        host.type(id, text);
    }

    /** From the start: past the splash to the login screen. */
    protected void toLogin() {
        host.launch();
        host.advance(2000);
        host.top(loginActivity.class);
    }

    /** Logs in on the login screen and waits until it is left. */
    protected void logIn(String email, String password) {
        type(R.id.login_user_et, email);
        type(R.id.login_password_et, password);
        host.click(R.id.login_query_bt);
        host.waitUntil(() -> !(host.top() instanceof loginActivity));
    }

    /** A registered account with a saved profile, logged in from the start, on the main screen. */
    protected MainActivity loggedInWithProfile(String email) throws Exception {
        registerWithProfile(email, "secret12", "Lily");
        toLogin();
        logIn(email, "secret12");
        return host.top(MainActivity.class);
    }

    /** Registers on the backend and saves a profile there, as another phone would have. */
    protected void registerWithProfile(String email, String password, String nickname) throws Exception {
        String login = Host.signUpAndLogIn(server.url(), email, password);
        String token = login.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        post("userInfo/save", "nickname=" + nickname + "&sex=0&birthday=1995-04-03&photo=&ftUserBodyInfoid=-1", token);
    }

    protected String post(String path, String body, String token) throws Exception {
        return Host.post(server.url() + path, body, token);
    }
}
