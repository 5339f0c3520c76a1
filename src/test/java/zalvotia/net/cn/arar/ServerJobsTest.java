/*
 * Checks the app's server-backed jobs against the test backend: feedback and its error toasts, the
 * FAQ list and its answer page, downloading records after login into a version-1 database, and
 * logging out on expired tokens. Tests move through screens with host clicks and waits. They set
 * or read backend state directly through the server object.
 */
package zalvotia.net.cn.arar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import zalvotia.net.cn.arar.activity.FAQActivity;
import zalvotia.net.cn.arar.activity.FeedbackActivity;
import zalvotia.net.cn.arar.activity.HtmlActivity;
import zalvotia.net.cn.arar.activity.loginActivity;
import zalvotia.net.cn.arar.dao.FinalDao;
import zalvotia.net.cn.arar.entity.DataInfo;
import zalvotia.net.cn.arar.entity.UserInfo;
import zalvotia.net.cn.arar.utils.SPUtils;

/** Feedback, FAQ, sync and token expiry. */
public class ServerJobsTest extends AppTest {

    private void openFromMeTab(int row) {
        host.click(R.id.ll_my);
        host.click(row);
    }

    @Test
    public void feedbackIsStoredAndItsErrorsShowTips() throws Exception {
        loggedInWithProfile("lily@example.com");
        openFromMeTab(R.id.feed_back);
        host.top(FeedbackActivity.class);
        // An empty form shows the suggestion tip. The next submits show that content is checked
        // before the contact field.
        host.click(R.id.btn_feedback_submit);
        assertToast(R.string.suggestions_txt);
        type(R.id.feebback_content, "The tester is great");
        host.click(R.id.btn_feedback_submit);
        assertToast(R.string.contact_fill_in_tips);
        type(R.id.feedback_contact, "lily@example.com");
        host.click(R.id.btn_feedback_submit);
        // The toast is checked only after the progress dialog shown during the request has been
        // dismissed.
        host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertToast(R.string.feedback_submit_success_tips);
        assertEquals("The tester is great", server.feedback.get(0).get("content"));

        server.stop();
        host.click(R.id.btn_feedback_submit);
        host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertToast(R.string.submit_failed_tips);
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the no-network tip appears at once, so no dialog wait is needed.
        shadowOf(cm).setActiveNetworkInfo(null);
        host.click(R.id.btn_feedback_submit);
        assertToast(R.string.feedback_no_network_tips);
    }

    @Test
    public void faqListInSavedLanguageOpensTheAnswer() throws Exception {
        loggedInWithProfile("lily@example.com");
        // The language must already be saved as 2; the default of 1 would only come back if
        // nothing were stored.
        assertEquals(2, SPUtils.get(host.app, "language", 1));
        openFromMeTab(R.id.FAQ);
        RecyclerView list = host.top(FAQActivity.class).findViewById(R.id.faq_list_rlv);
        host.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Without a measure and layout pass the RecyclerView creates no child views, so
        // getChildAt(1) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView second = (TextView) list.getChildAt(1);
        assertEquals("Why is my reading 0?", second.getText().toString());
        second.performClick();
        host.idle();
        TextView answer = host.top(HtmlActivity.class).findViewById(R.id.faq_detail_tv);
        // The answer text arrives after HtmlActivity opens, so the test polls for it.
        host.waitUntil(() -> answer.getText().toString().contains("short break"));
    }

    @Test
    public void loginDownloadsTheAccountsRecords() throws Exception {
        // The phone kept the first database: version 1, records without uploadTime.
        SQLiteDatabase old = host.app.openOrCreateDatabase("ipretty.db", 0, null);
        old.execSQL("CREATE TABLE t_data_info (id INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT, userid INTEGER,"
                + " createTime INTEGER, date TEXT, time TEXT, partType INTEGER, skinType INTEGER,"
                + " waterPercent INTEGER, oilPercent INTEGER, mac TEXT)");
        // Setting version 1 makes the file read as an existing version-1 database rather than a
        // new one.
        old.setVersion(1);
        old.close();
        registerWithProfile("ann@example.com", "secret12", "Ann");
        String login = post("login", "userAccount=ann@example.com&userPassword=secret12", null);
        // The regex keeps only the token's value from the login JSON, e.g. {"token":"ab12",...}
        // gives ab12. If there is no token field, the body comes back unchanged.
        String token = login.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        post("deviceData/save", "createTime=1760000000000&partType=2&skinType=1&waterPercent=41&oilPercent=23&mac=A4", token);
        toLogin();
        logIn("ann@example.com", "secret12");
        // The download runs after login, so the test polls the local database until exactly one
        // record for the account exists.
        host.waitUntil(() -> new FinalDao(host.app).getDbListByEmail(DataInfo.class, "ann@example.com").size() == 1);
        DataInfo record = new FinalDao(host.app).getDbListByEmail(DataInfo.class, "ann@example.com").get(0);
        assertEquals(41, record.getWaterPercent());
        assertEquals(2, record.getPartType());
        assertTrue(record.getDate().matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    @Test
    public void expiredTokenLogsOut() throws Exception {
        loggedInWithProfile("lily@example.com");
        // The backend now refuses every token, and starting SynDataService makes the call that
        // meets the refusal.
        server.expireTokens();
        host.app.startService(new android.content.Intent(host.app, zalvotia.net.cn.arar.services.SynDataService.class));
        host.waitUntil(() -> host.top() instanceof loginActivity);
        // Logout clears the saved account and token and deletes the local profile.
        assertEquals("", SPUtils.get(host.app, "LOGIN_ACCOUNT", ""));
        assertEquals("", SPUtils.get(host.app, "mytoken", ""));
        List<UserInfo> profiles = new FinalDao(host.app).getDbListByEmail(UserInfo.class, "lily@example.com");
        assertTrue(profiles.isEmpty());
    }
}
