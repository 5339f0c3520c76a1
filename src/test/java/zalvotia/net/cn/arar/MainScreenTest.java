/*
 * Tests the main screen through Host. Each test reaches MainActivity, either as a guest by
 * skipping login or logged in, then taps views by id. It checks titles, tab icon resources,
 * history bars built from rows inserted into the local database, discover lists fetched over the
 * network, and the About page. The helpers read the top screen at the moment they are called.
 */
package zalvotia.net.cn.arar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import zalvotia.net.cn.arar.activity.AboutUsActivity;
import zalvotia.net.cn.arar.activity.HtmlActivity;
import zalvotia.net.cn.arar.activity.MainActivity;
import zalvotia.net.cn.arar.activity.loginActivity;
import zalvotia.net.cn.arar.dao.FinalDao;
import zalvotia.net.cn.arar.entity.DataInfo;
import zalvotia.net.cn.arar.utils.Tools;

/** Tabs, record, discover, me and about. */
public class MainScreenTest extends AppTest {

    /**
     * Reads whatever screen is on top now; fails if the id is not a TextView there.
     */
    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // The resource id the drawable was loaded from, so it can be compared with R.mipmap
        // constants.
        return shadowOf(((ImageView) host.top().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Skipping on the login screen enters the main screen without an account.
     */
    private MainActivity asGuest() {
        toLogin();
        host.click(R.id.ib_to_skip);
        return host.top(MainActivity.class);
    }

    @Test
    public void tabsSwitchTitleIconsAndBackTwiceExits() {
        asGuest();
        assertEquals(string(R.string.skip_tes), text(R.id.tv_title_middle));
        host.click(R.id.ll_find);
        assertEquals(string(R.string.discover_title), text(R.id.tv_title_middle));
        assertEquals(R.mipmap.discover_on, icon(R.id.bottom_find));
        assertEquals(R.mipmap.water, icon(R.id.bottom_skin_water));
        host.click(R.id.ll_my);
        assertEquals(string(R.string.app_me), text(R.id.tv_title_middle));
        assertEquals(R.mipmap.my_on, icon(R.id.bottom_my));
        assertEquals(R.mipmap.discover, icon(R.id.bottom_find));
        host.click(R.id.ll_record);
        // The record tab hides the top frame and shows the date-range choice; the skin tab brings
        // the frame back.
        assertEquals(View.GONE, host.top().findViewById(R.id.top_fl).getVisibility());
        assertTrue(host.top().findViewById(R.id.rg_choose_date).isShown());
        host.click(R.id.ll_skin);
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.top_fl).getVisibility());

        host.click(R.id.ib_title_left);
        host.top(loginActivity.class);
        host.back();
        // The first back press only shows the double-exit toast; the second one finishes the
        // screen, and idle() lets finished() empty the stack.
        host.top(MainActivity.class).onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertToast(R.string.double_exit_tips);
        host.top(MainActivity.class).onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        host.idle();
        assertTrue(host.stack.isEmpty());
    }

    /**
     * Writes a record straight into the local database, dated `ago` milliseconds before now. The
     * date and time fields come from splitting Tools.longtostr's output at its first space.
     */
    private void record(String email, int part, int care, int water, int oil, long ago) {
        DataInfo info = new DataInfo();
        long time = System.currentTimeMillis() - ago;
        info.setCreateTime(time);
        info.setDate(Tools.longtostr(time).split(" ")[0]);
        info.setTime(Tools.longtostr(time).split(" ")[1]);
        info.setEmail(email);
        info.setPartType(part);
        info.setSkinType(care);
        info.setWaterPercent(water);
        info.setOilPercent(oil);
        new FinalDao(host.app).insertInfo(info);
    }

    @Test
    public void recordTabShowsBarsByPartAndCareWithPeriodBounds() throws Exception {
        loggedInWithProfile("lily@example.com");
        // Three records are recent: 1 day, 1 hour and 2 hours ago. The fourth is 10 days old, so
        // it falls outside the default period. Of the recent ones, two share part 1 and care 1.
        record("lily@example.com", 1, 1, 40, 25, 86_400_000L);
        record("lily@example.com", 1, 1, 46, 30, 3_600_000L);
        record("lily@example.com", 2, 2, 52, 17, 7_200_000L);
        record("lily@example.com", 1, 1, 30, 20, 10 * 86_400_000L);
        host.click(R.id.ll_record);
        Gallery bars = host.top().findViewById(R.id.gl_history_data);
        // Expects exactly the two part-1, care-1 records, oldest first: 40% at index 0 and 46% at
        // index 1.
        host.waitUntil(() -> bars.getAdapter() != null && bars.getAdapter().getCount() == 2);
        assertEquals("40%", text(R.id.tv_history_water));
        bars.setSelection(1);
        host.idle();
        assertEquals("46%", text(R.id.tv_history_water));
        assertEquals("30%", text(R.id.tv_history_oil));
        assertEquals(View.INVISIBLE, host.top().findViewById(R.id.tv_no_data).getVisibility());

        host.click(R.id.fl_choose_face);
        // In face and after-care mode, only the part-2, care-2 record (52%) is expected.
        host.click(R.id.rb_care_after);
        assertEquals(1, bars.getAdapter().getCount());
        assertEquals("52%", text(R.id.tv_history_water));
        host.click(R.id.fl_choose_eye);
        // The eye part has no records, so the no-data text shows and takes the water field's
        // place.
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(string(R.string.history_no_data), text(R.id.tv_history_water));

        String week = text(R.id.tv_show_date);
        // The period cannot move forward past the current one. One step back changes the label,
        // and a second step back is refused.
        host.click(R.id.iv_next_date);
        assertToast(R.string.no_more_data);
        host.click(R.id.iv_pre_date);
        assertNotEquals(week, text(R.id.tv_show_date));
        host.click(R.id.iv_pre_date);
        assertToast(R.string.no_more_data);
        host.click(R.id.rb_history_month);
        // Month labels are expected as yyyy/MM and year labels as yyyy.
        assertTrue(text(R.id.tv_show_date).matches("\\d{4}/\\d{2}"));
        host.click(R.id.rb_history_year);
        assertTrue(text(R.id.tv_show_date).matches("\\d{4}"));
    }

    @Test
    public void discoverFillsThreeListsAdvancesCarouselAndOpensContent() throws Exception {
        asGuest();
        // Clicks without idling, then commits the fragment at once, so the tab switches below
        // happen before any reply arrives.
        host.top().findViewById(R.id.ll_find).performClick();
        ((FragmentActivity) host.top()).getSupportFragmentManager().executePendingTransactions();
        // Back on the tab before the first reply: the lists are still asked for once.
        host.top().findViewById(R.id.ll_my).performClick();
        host.top().findViewById(R.id.ll_find).performClick();
        RecyclerView list = host.top().findViewById(R.id.find_rl);
        host.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // About half a second of real time with idling in between: a second request for the lists
        // would have its replies land here, and the count would move off 3.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            host.idle();
        }
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertEquals(2, list.getAdapter().getItemViewType(1));
        assertEquals(3, list.getAdapter().getItemViewType(2));
        // Measuring and laying out makes the RecyclerView create its child rows, which the lookups
        // below need.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        ViewPager carousel = list.getChildAt(0).findViewById(R.id.find_viewpager);
        assertEquals(3, carousel.getAdapter().getCount());
        // Five seconds on the phone's clock move the carousel from page 0 to page 1.
        host.advance(5000);
        assertEquals(1, carousel.getCurrentItem());
        // Row 2, of view type 3, is itself a list; it is laid out so its second article can be
        // tapped.
        RecyclerView articles = (RecyclerView) list.getChildAt(2);
        articles.measure(0, 0);
        articles.layout(0, 0, 480, 1000);
        articles.getChildAt(1).findViewById(R.id.find_img).performClick();
        host.idle();
        assertTrue(((TextView) host.top(HtmlActivity.class).findViewById(R.id.faq_detail_tv)).getText().toString()
                .startsWith("Before or after care"));
    }

    @Test
    public void meTabShowsGuestOrUserAndOpensAbout() throws Exception {
        asGuest();
        host.click(R.id.ll_my);
        assertEquals(string(R.string.unlogin), text(R.id.my_nickname));
        host.click(R.id.my);
        host.top(loginActivity.class);
        registerWithProfile("lily@example.com", "secret12", "Lily");
        logIn("lily@example.com", "secret12");
        host.top(MainActivity.class);
        host.click(R.id.ll_my);
        assertEquals("Lily", text(R.id.my_nickname));
        assertEquals("lily@example.com", text(R.id.my_email));
        host.click(R.id.about_us);
        AboutUsActivity about = host.top(AboutUsActivity.class);
        CharSequence download = ((TextView) about.findViewById(R.id.tv_download)).getText();
        // Takes the first bold-style span and fails if there is none; its text must be the app
        // name.
        StyleSpan bold = ((Spanned) download).getSpans(0, download.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals(string(R.string.app_name), download.subSequence(((Spanned) download).getSpanStart(bold),
                ((Spanned) download).getSpanEnd(bold)).toString());
        assertEquals("Version 1.0", text(R.id.tv_app_version));
        host.click(R.id.ib_title_left_back);
        host.top(MainActivity.class);
    }
}
