/*
 * Hosts the skin-test screen: a non-swipeable pager whose page list holds one TestFragment. It
 * relays device events from the activity to that page, and test requests from the page back to the
 * activity. The host activity must implement OnFragListener, because onAttach casts to it and
 * startTest, stopTest and changeTitle call it. pageChanged switches pages in code and sets
 * isMainChange, so the page listener leaves the toolbar icon alone for that switch. goToHistory
 * stores the listener that toHistoryFrag later calls.
 */
package zalvotia.net.cn.arar.fragment;

import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.activity.base.MyFragment;
import zalvotia.net.cn.arar.adapter.TabPagerAdapter;
import zalvotia.net.cn.arar.impl.OnDataChangedListener;
import zalvotia.net.cn.arar.impl.OnFragListener;
import zalvotia.net.cn.arar.impl.OnSkinTestHiddenChangeListener;
import zalvotia.net.cn.arar.impl.OnSkinTestListener;
import zalvotia.net.cn.arar.impl.OnToHistoryFragListener;
import zalvotia.net.cn.arar.utils.L;
import zalvotia.net.cn.arar.view.DepthPageTransformer;
import zalvotia.net.cn.arar.view.NoScrollViewPager;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SkinTestFragment extends MyFragment
		implements OnSkinTestListener,OnDataChangedListener {
	private static final String TAG = "SkinTestFragment";
	// 主页
	private View view;
	private NoScrollViewPager vp_skin_test;
	// 主界面
	private List<Fragment> fragList = new ArrayList<>();

	private TestFragment testFrag = null;

	private TabPagerAdapter adapter;
	 /**
	  * Set to testFrag in initViews, so onHiddenChanged needs the view to have been created first.
	  */
	 private OnSkinTestHiddenChangeListener onHiddenChangeListener;
	private OnFragListener onFragListener;
    /**
     * Assigned only in goToHistory, so toHistoryFrag reaches a listener only after goToHistory has
     * been called.
     */
    private OnToHistoryFragListener onToHistoryFragListener;
	// viewpager会进行预加载
	private boolean isPrepared;
     private boolean isMainChange = false;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.tab_skin_test, container, false);
		}
		// 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		initViews(view);
		// Marks that vp_skin_test exists, so visible() may read its current item without touching
		// an unbound pager.
		isPrepared = true;
		return view;
	}

	/**
	 * 初始化页面
	 */
	private void initViews(View view) {
		vp_skin_test = (NoScrollViewPager) view.findViewById(R.id.vp_skin_test);
		// 是否添加动画
		if (this.isAdded()){
			vp_skin_test.setPageTransformer(true, new DepthPageTransformer());
		}
		// One test page for the fragment's life, also when its view is created again.
		if (testFrag == null) testFrag = new TestFragment();
		onHiddenChangeListener = testFrag;
		testFrag.setDataChnagedListener(this);
		// The contains check keeps testFrag from being listed twice when the view is rebuilt, even
		// though a new adapter is made over the same list each time.
		if (!fragList.contains(testFrag)) fragList.add(testFrag);
		adapter = new TabPagerAdapter(getChildFragmentManager(), fragList);
		if (isAdded()){
			vp_skin_test.setAdapter(adapter);
		}
		vp_skin_test.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				L.e(TAG, "onPageSelected isMainChange = " +isMainChange);
				// isMainChange is set by pageChanged(true, ...), so a toggle made in code does not
				// change the toolbar. The flag is cleared after every selection. Page 0 hides the
				// right icon and page 1 shows it; -1 names no tested part.
				if (!isMainChange){
					switch (position){
						case 0:
							changeTitle(false,-1);
							break;
						case 1:
							changeTitle(true,-1);
							break;
						default:
							break;
					}
				}
				isMainChange =  false;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException at attach time if the host activity does not implement
		// OnFragListener.
		onFragListener = (OnFragListener) activity;
	}

	@Override
	public void onConnectStateChanged(int state) {
		// testFrag stays null until initViews runs, so these three relays require onCreateView to
		// have happened.
		testFrag.onConnectStateChanged(state);
	}

	@Override
	public void onResultChanged(String result,String macAddress) {
		testFrag.onResultChanged(result,macAddress);
	}

	@Override
	public void onDataChanged(int dataType, int adc,List<Integer> voltages, String macAddress) {
		testFrag.onDataChanged(dataType,adc,voltages,macAddress);
	}

	/**
	 * 判断切换历史报告
	 * @param isSkinTag 是否是同fragment 切换
	 */
	@Override
	public void pageChanged(boolean isSkinTag,int pageIndex) {
		if (isSkinTag){
			isMainChange = true;
			// Toggles between the first two pages: current 0 becomes 1 and current 1 becomes 0,
			// while any other index is set again unchanged.
			int  index = vp_skin_test.getCurrentItem();
			switch (index){
				case 0:
					index++;
					break;
				case 1:
					index--;
					break;
				default:
					break;
			}
			vp_skin_test.setCurrentItem(index);
		}else {
			// Jumps straight to the requested page, and isMainChange stays false, so
			// onPageSelected updates the toolbar icon.
			vp_skin_test.setCurrentItem(pageIndex);
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void visible() {
		L.e("Robin","SkinTestFragment is visible");
		// Coming back to this tab returns the pager to page 0, but only when the view exists and
		// another page is showing.
		if (isPrepared && vp_skin_test.getCurrentItem() != 0) {
			pageChanged(false,0);
		}

	}

	@Override
	protected void inVisible() {
		L.e("Robin","SkinTestFragment is inVisible");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The test page hears about the hidden state before visible() or inVisible() runs.
		onHiddenChangeListener.onHiddenChange(hidden);
		if (hidden) {
			inVisible();
		} else {
			visible();
		}
	}

	@Override
	public void startTest(String mac) {
		onFragListener.startTest(mac);
	}

	@Override
	public void stopTest( String mac) {
		onFragListener.stopTest(mac);
	}

	/**
	 * 跳到历史页面并设置相关属性值
	 */
	@Override
	public void toHistoryFrag(int dateType, int position, int skinCondition, int multi) {
		L.i(TAG, "testingPosition = "+position+" ---- skinCondition = " + skinCondition);
		onToHistoryFragListener.onToHistoryFrag(dateType,position,skinCondition,multi);
	}

	/**
	 * 动态更改toolbar 的图片
	 */
	protected void changeTitle(boolean isHistory,int position){
		// The page listener always passes -1 here, so the toolbar gets no tested part from page
		// switches.
		onFragListener.changTitleRightIcon(isHistory,position);
	}

	/**
	 * The listener is stored before the test page is asked to switch, so toHistoryFrag has a
	 * target from then on.
	 */
	public void goToHistory(OnToHistoryFragListener listener) {
		onToHistoryFragListener = listener;
		testFrag.toHistory();
	}

	public void goToTest(){
		// Unlike goToHistory, this checks testFrag for null, so calling it before the view is
		// created does nothing.
		if (testFrag!= null){
			testFrag.backTest();
		}
	}
}
