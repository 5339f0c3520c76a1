/*
 * Serves fragments to a ViewPager straight from the caller's list: the position is the list index
 * and the page count is the list size.
 */
package zalvotia.net.cn.arar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 页面
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference, so later changes to the caller's list change the pages seen here.
     */
    private final List<Fragment> fragList;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragList) {
        super(fm);
        this.fragList = fragList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragList.get(position);
    }

    @Override
    public int getCount() {
        return fragList.size();
    }
}
