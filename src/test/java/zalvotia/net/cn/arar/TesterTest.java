/*
 * Runs the app against a SkinTester on the host's Bluetooth: connecting and the handshake, dropped
 * links and Bluetooth going off, a full skin test through to the saved and uploaded record and the
 * history screen, the tips for no connection or a zero reading, and the tester's call-phone and
 * anti-lost notifications. Most tests start from connectedMain. Helpers read the tips, the history
 * date range and the frames the app wrote.
 */
package zalvotia.net.cn.arar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import cn.net.zalvotia.CircleProgress.DonutProgress;
import device.SkinTester;
import zalvotia.net.cn.arar.activity.HtmlActivity;
import zalvotia.net.cn.arar.activity.MainActivity;
import zalvotia.net.cn.arar.activity.WarnningDialogActivity;
import zalvotia.net.cn.arar.dao.FinalDao;
import zalvotia.net.cn.arar.entity.DataInfo;
import zalvotia.net.cn.arar.ipremanager.IpreService;
import zalvotia.net.cn.arar.utils.SPUtils;

/** With the tester stand-in: pair and connect, skin test, device calls phone. */
public class TesterTest extends AppTest {
    private static final String ADDRESS = "A4:C1:38:5A:10:01";

    /**
     * The tester is put on the host before login so the app can find it; it reports 3000 mV as
     * product type 1. The method returns once the tips read Connected.
     */
    private MainActivity connectedMain(int skinAdc) throws Exception {
        host.tester = new SkinTester(ADDRESS, skinAdc, 3000);
        MainActivity main = loggedInWithProfile("lily@example.com");
        host.waitUntil(() -> tips().startsWith("Connected"));
        return main;
    }

    private String tips() {
        return ((TextView) host.top().findViewById(R.id.tv_test_tips)).getText().toString();
    }

    private String dateRange() {
        return ((TextView) host.top().findViewById(R.id.tv_show_date)).getText().toString();
    }

    /**
     * Byte 2 of each written frame is the command. The 0xFF mask is needed because Java bytes are
     * signed: 0xA3 would read as -93 without it.
     */
    private boolean sent(int command) {
        for (byte[] frame : host.tester.received()) {
            if ((frame[2] & 0xFF) == command) return true;
        }
        return false;
    }

    @Test
    public void scanFindsTesterConnectsAndHandshakes() throws Exception {
        connectedMain(420);
        assertEquals(ADDRESS, SPUtils.get(host.app, "BIND_ADDRESS", ""));
        assertEquals(Integer.valueOf(0), IpreService.connectStateMap.get(ADDRESS));
        // The handshake frames are written after the link comes up, so time is advanced before
        // they are checked.
        host.advance(300);
        assertTrue(sent(0x0A) && sent(0x0B) && sent(0x0D));
        // Command 11 carries the signed-in user's id (the backend's first account: 1) to the type-1 tester.
        assertEquals(Long.valueOf(1), host.tester.userId());
    }

    @Test
    public void disconnectAndBluetoothOffShowTipsThenReconnect() throws Exception {
        connectedMain(420);
        // Out of range, the link drops and the tip shows. comeBack then brings up the connection
        // the app asked for in the meantime.
        host.tester.disconnect();
        host.idle();
        assertEquals(string(R.string.device_disconnected), tips());
        host.tester.comeBack();
        host.waitUntil(() -> tips().startsWith("Connected"));

        host.bluetooth(false);
        assertEquals(string(R.string.ble_off_tips), tips());
        host.bluetooth(true);
        host.waitUntil(() -> tips().startsWith("Connected"));

        // A stopped tester service leaves no link open.
        host.app.stopService(new Intent(host.app, IpreService.class));
        host.idle();
        // isConnected also checks whether the app closed its GATT, which stopping the service must
        // do.
        assertFalse(host.tester.isConnected());
    }

    @Test
    public void skinTestShowsResultSavesAndUploadsRecord() throws Exception {
        connectedMain(420);
        host.click(R.id.ib_hand_test);
        // Pressing the test button puts the tester into testing. Without it, touchSkin sends only
        // state 2 and no readings.
        assertTrue(host.tester.isTesting());
        // With ADC 420 and 3000 mV the tester sends three voltage frames of 3000*1023/3900 = 786,
        // a changing reading of 210, then the stable 420. The assertions expect these to show as
        // 59% water and 19% oil.
        host.tester.touchSkin();
        host.advance(2000);
        DonutProgress water = host.top().findViewById(R.id.progress_water);
        assertEquals(59, water.getProgress(), 0.01);
        assertEquals(19, ((DonutProgress) host.top().findViewById(R.id.progress_oil)).getProgress(), 0.01);
        assertEquals("Skin status: moist", ((TextView) host.top().findViewById(R.id.tv_result_status)).getText().toString());
        assertEquals("Hand report", ((TextView) host.top().findViewById(R.id.tv_title_middle)).getText().toString());
        // The upload finishes asynchronously, so the test polls the backend's record list.
        host.waitUntil(() -> server.accounts.get("lily@example.com").records.size() == 1);
        List<DataInfo> saved = new FinalDao(host.app).getDataList(1, "lily@example.com", 1, 1, 0);
        assertEquals(1, saved.size());
        assertEquals(59, saved.get(0).getWaterPercent());

        RecyclerView recommend = host.top().findViewById(R.id.frag_test_result_rl);
        host.waitUntil(() -> recommend.getAdapter() != null && recommend.getAdapter().getItemCount() == 2);
        recommend.measure(0, 0);
        recommend.layout(0, 0, 480, 200);
        recommend.getChildAt(0).findViewById(R.id.adapter_recommed_iv).performClick();
        host.idle();
        assertTrue(((TextView) host.top(HtmlActivity.class).findViewById(R.id.faq_detail_tv)).getText().toString()
                .startsWith("Balancing lotion"));
        host.back();
        host.click(R.id.ib_to_history);
        assertEquals("59%", ((TextView) host.top().findViewById(R.id.tv_history_water)).getText().toString());
        assertEquals(R.mipmap.data_hand_on_ico, shadowOf(((ImageView) host.top().findViewById(R.id.iv_choose_hand)).getDrawable()).getCreatedFromResId());
        // With an older record the user steps back two weeks; the history button shows this week again.
        DataInfo older = new DataInfo();
        older.setEmail("lily@example.com");
        older.setDate("2020-01-01");
        new FinalDao(host.app).insertInfo(older);
        String week = dateRange();
        host.click(R.id.iv_pre_date);
        host.click(R.id.iv_pre_date);
        assertFalse(week.equals(dateRange()));
        host.click(R.id.ll_skin);
        host.click(R.id.ib_title_left_back);
        // Opening the skin tab and pressing back returns to the test screen, where the tester is
        // put into testing again.
        host.advance(1000);
        assertEquals(string(R.string.skip_tes), ((TextView) host.top().findViewById(R.id.tv_title_middle)).getText().toString());
        assertTrue(host.tester.isTesting());

        // The history button opens the week of the part and care state just tested, with its values.
        int[][] tests = {{R.id.rb_after_care, R.id.ib_face_test, 300, R.id.rb_care_after, R.id.iv_choose_face, R.mipmap.data_face_on_ico},
                {R.id.rb_before_care, R.id.ib_sye_test, 250, R.id.rb_care_before, R.id.iv_choose_eye, R.mipmap.data_eyes_on_ico}};
        // Each row holds the care radio to pick on the test screen, the test button and the skin
        // ADC to report. It then holds the care radio, part icon view and icon that history should
        // show. The dateRange check proves the history button undoes the earlier two-week step
        // back.
        for (int[] t : tests) {
            host.click(t[0]);
            host.tester.setReading(t[2], 3000);
            host.click(t[1]);
            host.tester.touchSkin();
            host.advance(2000);
            // The shown water value is read back so the history screen can be compared with it,
            // whatever the reading maps to.
            int tested = (int) ((DonutProgress) host.top().findViewById(R.id.progress_water)).getProgress();
            host.click(R.id.ib_to_history);
            assertEquals(tested + "%", ((TextView) host.top().findViewById(R.id.tv_history_water)).getText().toString());
            assertTrue(((RadioButton) host.top().findViewById(t[3])).isChecked());
            assertTrue(((RadioButton) host.top().findViewById(R.id.rb_history_week)).isChecked());
            assertEquals(week, dateRange());
            assertEquals(t[5], shadowOf(((ImageView) host.top().findViewById(t[4])).getDrawable()).getCreatedFromResId());
            host.click(R.id.ll_skin);
            host.click(R.id.ib_title_left_back);
            host.advance(1000);
        }
    }

    @Test
    public void noConnectionOrZeroWaterShowTheirTips() throws Exception {
        // An ADC of 0 gives a stable reading of 0. The app answers it with the test-interval tip
        // and stores no record.
        connectedMain(0);
        host.click(R.id.ib_hand_test);
        host.tester.touchSkin();
        host.advance(500);
        assertEquals(string(R.string.test_interval_tips), tips());
        assertTrue(new FinalDao(host.app).getDbListByEmail(DataInfo.class, "lily@example.com").isEmpty());

        // With the adapter disabled, the test button shows the disconnected toast instead of
        // starting a test.
        shadowOf(host.adapter()).setEnabled(false);
        host.click(R.id.ib_hand_test);
        assertToast(R.string.device_disconnected);
    }

    @Test
    public void testerCallsPhoneAndAntilostNotifies() throws Exception {
        // Anti-lost is switched on before connecting, so it is already on when the link comes up.
        SPUtils.put(host.app, "ANTILOST_STATE", true);
        connectedMain(420);
        // Anti-lost polls the signal: out of the reminding distance the tester is told (command 0xA3).
        host.tester.setRssi(-90);
        host.waitUntil(() -> sent(0xA3));
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tester's call frame opens the warning screen and posts notification 0, and 30 s
        // later the warning screen is gone.
        host.tester.callPhone();
        host.idle();
        host.top(WarnningDialogActivity.class);
        assertNotNull(shadowOf(nm).getNotification(0));
        host.advance(30000);
        assertFalse(host.top() instanceof WarnningDialogActivity);

        // The disconnect and reconnect notices share notification id 1, so the later notice
        // replaces the text of the first.
        host.tester.disconnect();
        host.idle();
        assertEquals(string(R.string.disconnect_with_someone),
                shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());
        host.tester.comeBack();
        host.waitUntil(() -> tips().startsWith("Connected"));
        assertEquals(string(R.string.reconnect_with_someone),
                shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());

        // Anti-lost reconnects at once, but not while Bluetooth is off; it does once it is on.
        host.bluetooth(false);
        // A second passes, time enough for an immediate reconnect, yet the tip must still read
        // Bluetooth off.
        host.advance(1000);
        assertEquals(string(R.string.ble_off_tips), tips());
        host.bluetooth(true);
        host.waitUntil(() -> tips().startsWith("Connected"));
    }
}
