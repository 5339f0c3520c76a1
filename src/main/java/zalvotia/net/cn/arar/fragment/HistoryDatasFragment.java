/*
 * Shows stored skin measurements for one tested part (hand, face or eye), before or after care,
 * over a week, month or year window read through FinalDao. The selection lives in dateType,
 * testingPosition, skinCondition and multi, the count of periods back from the newest. Clicks,
 * radio changes and onToHistoryFrag update these fields and call refreshDataUI, which reloads
 * dataList, selects its last entry in the Gallery, fills the info texts and rewrites the range
 * label. The week range is carried between calls in startDay and endDay and shifted by
 * getDateTips, while month and year labels are looked up per offset; these values also bound the
 * previous and next buttons. The Gallery adapter exists only after the first pre-draw, so earlier
 * refreshes fill the list without notifying it.
 */
package zalvotia.net.cn.arar.fragment;

import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.activity.base.MyFragment;
import zalvotia.net.cn.arar.adapter.HistoryItemDataAdapter;
import zalvotia.net.cn.arar.dao.FinalDao;
import zalvotia.net.cn.arar.entity.DataInfo;
import zalvotia.net.cn.arar.impl.OnToHistoryFragListener;
import zalvotia.net.cn.arar.utils.Config;
import zalvotia.net.cn.arar.utils.L;
import zalvotia.net.cn.arar.utils.LogUtil;
import zalvotia.net.cn.arar.utils.SPUtils;
import zalvotia.net.cn.arar.utils.T;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 历史数据界面.
 */
public class HistoryDatasFragment extends MyFragment implements View.OnClickListener,
    RadioGroup.OnCheckedChangeListener,OnToHistoryFragListener {

  private static final String TAG = "HistoryDatasFragment";
  private View view;
  private FrameLayout ff_choose_hand, ff_choose_face, ff_choose_eye;
  private RadioGroup rg_choose_date, rg_care_state;
  private RadioButton rb_history_week, rb_history_month, rb_history_year;
  private RadioButton rb_care_before, rb_care_after;
  private ImageView iv_choose_eye, iv_choose_face, iv_choose_hand;
  private ImageView iv_pre_date, iv_next_date;
  private TextView tv_history_date, tv_history_time, tv_history_water, tv_history_oil, tv_show_date;
  private TextView tv_no_data;
  private Gallery gl_history_data;
  private FrameLayout fl_data_list;
  private HistoryItemDataAdapter hisAdapter;
  private List<DataInfo> dataList;
  private ImageView iv_hand_focus, iv_face_focus, iv_eye_focus;
  private String loginAccount;
  private int testingPosition = Config.TESTING_HAND;
  private int skinCondition = Config.SKIN_CARE_BEFORE;
  /**
   * Periods back from the newest: the previous button adds 1, the next button subtracts 1, and a
   * change of date type resets it to 0.
   */
  private int multi = 0;
  private int dateType = Config.DATE_WEEK; // 默认时间按周为单位
  private String startDay = null, endDay = null;
  /**
   * preMulti is the offset the stored week range belongs to, so getDateTips can tell which way the
   * offset moved; preItem is the index last shown by setDataInfoTips.
   */
  private int preMulti = 0, preItem = 0;
  /**
   * Set only by getDateTips in month and year mode; isMinDate and isMaxDate compare them with the
   * stored bounds.
   */
  private String currentMonth = null, currentYear = null;
  private boolean hasMeasured; // 是否Gallery已经完成测量

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Inflated once; on later creations the same tree is looked up and wired again below.
    if (view == null) {
      view = inflater.inflate(R.layout.frag_history_datas, container, false);
    }
    //父view如果不为空,先从父view中移除
    ViewGroup parent = (ViewGroup) view.getParent();
    // A View can have only one parent, so it must leave its old container before it is handed back
    // to be attached again.
    if (parent != null) {
      parent.removeView(view);
    }

    // Order matters: initThings computes startDay and endDay before initChangeViews prints them,
    // and initChartView creates dataList before onActivityCreated refreshes it.
    initDatas();
    initThings();
    initPositionViews(view);
    initTimeViews(view);
    initChangeViews(view);
    initCareViews(view);
    initChartView(view);
    initInfoView(view);
    initNoDataView(view);
    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // First data load, after every widget is found; hisAdapter is still null here, so only the
    // list and texts are filled.
    refreshDataUI(dateType, testingPosition, skinCondition, multi);
  }

  public void RestrefreshData() {
    // Returns before the view exists, since refreshDataUI needs the widgets and the list.
    if (fl_data_list == null) return;
    refreshDataUI(dateType, testingPosition, skinCondition, multi);
  }

  private void initDatas() {
    // An empty string stands in when no account has been saved, and it is passed unchanged to the
    // data query.
    loginAccount = (String) SPUtils.get(getActivity(), "LOGIN_ACCOUNT", "");
  }

  private void initThings() {
    //这里只初始化固定数据，可变的仍旧放在refreshDataUI()函数中
    startDay = new FinalDao(getActivity()).getDate(dateType, multi + 1);
    endDay = new FinalDao(getActivity()).getDate(dateType, multi);
  }
  /**
   * 实例化测试部位按钮控件
   */
  private void initPositionViews(View view) {
    ff_choose_hand = (FrameLayout) view.findViewById(R.id.fl_choose_hand);
    ff_choose_face = (FrameLayout) view.findViewById(R.id.fl_choose_face);
    ff_choose_eye = (FrameLayout) view.findViewById(R.id.fl_choose_eye);
    iv_hand_focus = (ImageView) view.findViewById(R.id.iv_hand_focus);
    iv_face_focus = (ImageView) view.findViewById(R.id.iv_face_focus);
    iv_eye_focus = (ImageView) view.findViewById(R.id.iv_eye_focus);
    iv_choose_eye = (ImageView) view.findViewById(R.id.iv_choose_eye);
    iv_choose_face = (ImageView) view.findViewById(R.id.iv_choose_face);
    iv_choose_hand = (ImageView) view.findViewById(R.id.iv_choose_hand);
    /*设置初始化默认显示*/
    setFocus(testingPosition);
    // lastPosition is 0 on the first creation and matches no case, so only the chosen icon changes;
    // on a later one it is the shown part, which is turned off and on again.
    setfocusIv(testingPosition, lastPosition);

    ff_choose_hand.setOnClickListener(this);
    ff_choose_face.setOnClickListener(this);
    ff_choose_eye.setOnClickListener(this);
  }

  private void resetFocus() {
    iv_hand_focus.setVisibility(View.INVISIBLE);
    iv_face_focus.setVisibility(View.INVISIBLE);
    iv_eye_focus.setVisibility(View.INVISIBLE);
  }

  /**
   * Part whose icon is shown as selected; setfocusIv reads it to turn that icon off and then
   * stores the new choice.
   */
  private int lastPosition = 0;

  /**
   * Only the marker for position becomes visible; a value that matches no case leaves all three
   * hidden.
   */
  private void setFocus(int position) {
    resetFocus();
    switch (position) {
      case Config.TESTING_HAND:
        iv_hand_focus.setVisibility(View.VISIBLE);

        break;
      case Config.TESTING_FACE:
        iv_face_focus.setVisibility(View.VISIBLE);

        break;
      case Config.TESTING_EYE:
        iv_eye_focus.setVisibility(View.VISIBLE);

        break;
    }
  }

  /**
   * Turns lastPosition's icon off and choosePosition's icon on, so choosing the shown part again
   * keeps it on. It then records choosePosition for the next call.
   */
  private void setfocusIv(int choosePosition, int lastPosition) {
    switch (lastPosition) {
      case Config.TESTING_HAND:
        iv_choose_hand.setImageResource(R.mipmap.data_hand_ico);
        break;
      case Config.TESTING_FACE:
        iv_choose_face.setImageResource(R.mipmap.data_face_ico);
        break;
      case Config.TESTING_EYE:
        iv_choose_eye.setImageResource(R.mipmap.data_eyes_ico);
        break;

    }
    switch (choosePosition) {
      case Config.TESTING_HAND:
        iv_choose_hand.setImageResource(R.mipmap.data_hand_on_ico);
        break;
      case Config.TESTING_FACE:
        iv_choose_face.setImageResource(R.mipmap.data_face_on_ico);
        break;
      case Config.TESTING_EYE:
        iv_choose_eye.setImageResource(R.mipmap.data_eyes_on_ico);
        break;
    }
    this.lastPosition = choosePosition;
  }

  /**
   * 实例化时间控件
   */
  private void initTimeViews(View view) {
    rg_choose_date = (RadioGroup) view.findViewById(R.id.rg_choose_date);
    rb_history_week = (RadioButton) view.findViewById(R.id.rb_history_week);
    rb_history_month = (RadioButton) view.findViewById(R.id.rb_history_month);
    rb_history_year = (RadioButton) view.findViewById(R.id.rb_history_year);

    rg_choose_date.setOnCheckedChangeListener(this);
  }

  /**
   * 实例化查看日期切换控件
   */
  private void initChangeViews(View view) {
    iv_pre_date = (ImageView) view.findViewById(R.id.iv_pre_date);
    iv_next_date = (ImageView) view.findViewById(R.id.iv_next_date);
    tv_show_date = (TextView) view.findViewById(R.id.tv_show_date);
    // Shows the week range from initThings; refreshDataUI later replaces it through getDateTips.
    tv_show_date.setText(new StringBuffer().append(startDay).append(" - ").append(endDay));
    iv_pre_date.setOnClickListener(this);
    iv_next_date.setOnClickListener(this);
  }

  /**
   * 实例化护肤情况控件
   */
  private void initCareViews(View view) {
    rg_care_state = (RadioGroup) view.findViewById(R.id.rg_care_state);
    rb_care_before = (RadioButton) view.findViewById(R.id.rb_care_before);
    rb_care_after = (RadioButton) view.findViewById(R.id.rb_care_after);
  
    rg_care_state.setOnCheckedChangeListener(this);
  }

  /**
   * 实例化折线图控件
   */
  private void initChartView(View view) {
    // Kept across view creations: the adapter built on the first pre-draw holds this list.
    if (dataList == null) dataList = new ArrayList<>();

    gl_history_data = (Gallery) view.findViewById(R.id.gl_history_data);
    //设置每一项之间的间隔距离
    gl_history_data.setSpacing(10);

    fl_data_list = (FrameLayout) view.findViewById(R.id.fl_data_list);

    //利用Gallery的观察者模式，在绘制之前获取Gallery实际测量的高度，
    //再用该高度创建自定义Adapter，保证每个item都能正常显示
    ViewTreeObserver vto = gl_history_data.getViewTreeObserver();
    // The adapter needs the Gallery's measured height, so it is built on the first pre-draw only,
    // and the listener then removes itself. Until then hisAdapter is null, and visible() and
    // onResume skip their refresh. Returning true lets the draw proceed.
    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        if (!hasMeasured) {
          //将Gallery的高度给到自定义的Adapter
          int galleryHeight = gl_history_data.getMeasuredHeight();
          hasMeasured = true;
          hisAdapter = new HistoryItemDataAdapter(getActivity(), galleryHeight, dataList);
          gl_history_data.setAdapter(hisAdapter);
        }
        gl_history_data.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
      }
    });

    // Keeps the info texts in step with the Gallery's selected item, including selections made by
    // refreshDataUI.
    gl_history_data.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        L.e(TAG, "position = " + position);
        setDataInfoTips(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    // Hidden until refreshDataUI finds data.
    fl_data_list.setVisibility(View.INVISIBLE);
  }

  /**
   * Precondition: position indexes dataList; both percentages go through the same history_result
   * format string.
   */
  private void setDataInfoTips(int position) {
    this.preItem = position;

    DataInfo dataInfo = dataList.get(preItem);
    tv_history_date.setText(dataInfo.getDate());
    tv_history_time.setText(dataInfo.getTime());
    tv_history_water.setText(
        String.format(getActivity().getResources().getString(R.string.history_result),
            dataInfo.getWaterPercent()));
    tv_history_oil.setText(
        String.format(getActivity().getResources().getString(R.string.history_result),
            dataInfo.getOilPercent()));
  }

  /**
   * 实例化没有数据的提示控件，只有在没有数据的时候显示
   */
  private void initNoDataView(View view) {
    tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
    // Made visible by refreshDataUI only when the query returns nothing.
    tv_no_data.setVisibility(View.INVISIBLE);
  }

  /**
   * 实例化日期、时间、水分、油分的控件
   */
  private void initInfoView(View view) {
    tv_history_date = (TextView) view.findViewById(R.id.tv_history_date);
    tv_history_time = (TextView) view.findViewById(R.id.tv_history_time);
    tv_history_water = (TextView) view.findViewById(R.id.tv_history_water);
    tv_history_oil = (TextView) view.findViewById(R.id.tv_history_oil);

    // Placeholder texts until a refresh finds data; refreshDataUI calls noDataShow again whenever
    // a query comes back empty.
    noDataShow();
  }

  private void noDataShow() {
    tv_history_date.setText(R.string.history_no_data);
    tv_history_time.setText(R.string.history_no_data);
    tv_history_water.setText(R.string.history_no_data);
    tv_history_oil.setText(R.string.history_no_data);
  }


  @Override
  protected void visible() {
    L.e("Suzy","HistoryDatasFragment is visible");
    // Skipped until the adapter exists; before that, onActivityCreated has already done the first
    // load.
    if (hisAdapter!=null) {
      refreshDataUI(dateType, testingPosition, skinCondition, multi);
    }
  }

  @Override
  protected void inVisible() {
    L.e("Suzy","HistoryDatasFragment is inVisible");

  }

  @Override
  public void onResume() {
    super.onResume();
    // Same guard as visible(), so coming back to the screen reloads the data from FinalDao.
    if (hisAdapter!=null) {
      LogUtil.i("双休");
      refreshDataUI(dateType,testingPosition,skinCondition,multi);
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {

      case R.id.fl_choose_eye:
        testingPosition = Config.TESTING_EYE;
        // setfocusIv swaps the part icons and refreshDataUI moves the focus marker and reloads the
        // data for the new part; the face and hand cases do the same.
        setfocusIv(testingPosition, lastPosition);
        refreshDataUI(dateType, testingPosition, skinCondition, multi);
        break;
      case R.id.fl_choose_face:
        testingPosition = Config.TESTING_FACE;
        setfocusIv(testingPosition, lastPosition);
        refreshDataUI(dateType, testingPosition, skinCondition, multi);
        break;
      case R.id.fl_choose_hand:
        testingPosition = Config.TESTING_HAND;
        setfocusIv(testingPosition, lastPosition);
        refreshDataUI(dateType, testingPosition, skinCondition, multi);
        break;
      case R.id.iv_pre_date:
        //防止越界
        if (isMinDate(dateType)) {
          T.showShort(getActivity(), R.string.no_more_data);
          return;
        }
        // One period further back; the label and the week range follow in refreshDataUI through
        // getDateTips.
        multi++;
      
        refreshDataUI(dateType, testingPosition, skinCondition, multi);
        break;
      case R.id.iv_next_date:
        // At the newest period a toast is shown and multi stays unchanged.
        if (isMaxDate(dateType)) {
          T.showShort(getActivity(), R.string.no_more_data);
          return;
        }
        // One period forward, toward the newest data.
        multi--;
   
        refreshDataUI(dateType, testingPosition, skinCondition, multi);
        break;
         
    }
  }

  /**
   * 判别当前界面上是否已经是数据库存放的时间的最小值
   */
  private boolean isMinDate(int dateType) {
    // Returns true, meaning nothing older, when the stored minimum is empty or the shown start is
    // not after it. String.compareTo compares character by character, so both labels must share
    // one format. A break leads to the logging and false, and an unknown dateType also returns
    // false.
    switch (dateType) {
      case Config.DATE_WEEK:
        String minDay = new FinalDao(getActivity()).getMinDay();
        if (!TextUtils.isEmpty(minDay) &&
            startDay.compareTo(minDay) > 0) {
          break;
        }
        return true;
      case Config.DATE_MONTH:
        String minMonth = new FinalDao(getActivity()).getMinMonth();
        if (!TextUtils.isEmpty(minMonth) &&
            currentMonth.compareTo(minMonth) > 0) {
          break;
        }
        return true;
      case Config.DATE_YEAR:
        String minYear = new FinalDao(getActivity()).getMinYear();
        if (!TextUtils.isEmpty(minYear) &&
            currentYear.compareTo(minYear) > 0) {
          break;
        }
        return true;
    }
    L.i(TAG, "minDay = " + new FinalDao(getActivity()).getMinDay());
    L.i(TAG, "minMonth = " + new FinalDao(getActivity()).getMinMonth());
    L.i(TAG, "minYear = " + new FinalDao(getActivity()).getMinYear());
    return false;
  }

  /**
   * 判别当前界面上是否已经是数据库里当前日期的最大值，如果当前日期比最大值大就不予以刷新
   */
  private boolean isMaxDate(int dateType) {
    // Mirror of isMinDate: in week mode endDay is compared, and a label that is not before the
    // stored maximum counts as the newest.
    switch (dateType) {
      case Config.DATE_WEEK:
        String maxDay = new FinalDao(getActivity()).getMaxDay();
        if (!TextUtils.isEmpty(maxDay) &&
            endDay.compareTo(maxDay) < 0) {
          break;
        }
        return true;
      case Config.DATE_MONTH:
        String maxMonth = new FinalDao(getActivity()).getMaxMonth();
        if (!TextUtils.isEmpty(maxMonth) &&
            currentMonth.compareTo(maxMonth) < 0) {
          break;
        }
        return true;
      case Config.DATE_YEAR:
        String maxYear = new FinalDao(getActivity()).getMaxYear();
        if (!TextUtils.isEmpty(maxYear) &&
            currentYear.compareTo(maxYear) < 0) {
          break;
        }
        return true;
    }
    L.i(TAG, "maxDay = " + new FinalDao(getActivity()).getMaxDay());
    L.i(TAG, "maxMonth = " + new FinalDao(getActivity()).getMaxMonth());
    L.i(TAG, "maxYear = " + new FinalDao(getActivity()).getMaxYear());
    return false;
  }

  /**
   * 获取时间范围
   *
   * @param dateType 日期类型
   * @param startMulti 本次的偏移量，会存为上次的偏移量
   */
  private String getDateTips(int dateType, int startMulti) {
    String leftDay = null, rightDay = null;
    StringBuffer sb = new StringBuffer();
    switch (dateType) {
      case Config.DATE_WEEK:
        L.e(TAG, "preMulti = " + preMulti + " --- startMulti = " + startMulti);
        L.e(TAG, "startDay = " + startDay + " --- endDay = " + endDay);
        // The week shift depends only on the direction: with preMulti 0 and startMulti 1 the new
        // range is getWeek(1) to getWeek(0) of the old start, and with preMulti 1 and startMulti 0
        // it is getWeek(2) to getWeek(3) of the old end; the size of the change is not passed.
        if (preMulti == 0 && startMulti == 0 || preMulti == startMulti) {
          //与上次相同,沿用当前区间
          leftDay = startDay;
          rightDay = endDay;
        } else if (preMulti < startMulti) {
          //向前推动时间区间范围
          String day = startDay.replaceAll("/", "-");
          leftDay = new FinalDao(getActivity()).getWeek(1, day);
          rightDay = new FinalDao(getActivity()).getWeek(0, day);
        } else if (preMulti > startMulti) {
          //向后推动时间区间范围
          String day = endDay.replaceAll("/", "-");
          leftDay = new FinalDao(getActivity()).getWeek(2, day);
          rightDay = new FinalDao(getActivity()).getWeek(3, day);
        }

        L.e(TAG, "startDay = " + startDay + " --- leftDay = " + leftDay);
        L.e(TAG, "endDay = " + endDay + " --- rightDay = " + rightDay);
        // Stored so that the next call, and isMinDate and isMaxDate, work from the new range.
        startDay = leftDay;
        endDay = rightDay;

        // Remembered so that an equal offset next time reuses the range instead of shifting it
        // again.
        preMulti = startMulti;
        return sb.append(leftDay).append(" - ").append(rightDay).toString();
      case Config.DATE_MONTH:
        // Month and year labels come straight from the offset, so no previous state is needed.
        currentMonth = new FinalDao(getActivity()).getDate(dateType, startMulti);
        return sb.append(currentMonth).toString();
      case Config.DATE_YEAR:
        currentYear = new FinalDao(getActivity()).getDate(dateType, startMulti);
        return sb.append(currentYear).toString();
    }
    // An unknown dateType gives an empty label.
    return sb.toString();
  }

  /**
   * 日期及护肤状态选择按钮按下事件
   */
  @Override
  public void onCheckedChanged(RadioGroup radioGroup, int id) {
    // Both radio groups share this listener: care buttons change only skinCondition, and date
    // buttons reset multi to 0.
    L.e(TAG, "onCheckedChanged");
    switch (id) {
      case R.id.rb_care_after:
        skinCondition = Config.SKIN_CARE_AFTER;
        break;
      case R.id.rb_care_before:
        skinCondition = Config.SKIN_CARE_BEFORE;
        break;
      case R.id.rb_history_month:
        multi = 0;
        dateType = Config.DATE_MONTH;
        break;
      case R.id.rb_history_week:
        multi = 0;
        dateType = Config.DATE_WEEK;
        // Week mode also resets its stored range: with preMulti and multi both 0, getDateTips
        // keeps the range initThings just computed.
        preMulti = 0;
        initThings();
        break;
      case R.id.rb_history_year:
        multi = 0;
        dateType = Config.DATE_YEAR;
        break;
    }
    // Every change reloads, including one fired by setChecked in onToHistoryFrag.
    refreshDataUI(dateType, testingPosition, skinCondition, multi);
  }

  /**
   * 刷新界面数据
   */
  private void refreshDataUI(int dateType, int position, int skinCondition, int multi) {
    L.e(TAG, "refreshDataUI");
    // Cleared and refilled in place because the adapter, once built, holds this same list object.
    dataList.clear();

    // The query takes multi directly; startDay and endDay only feed the label and the bound
    // checks.
    List<DataInfo> weekDatas = new FinalDao(getActivity()).getDataList(dateType,
        loginAccount, position, skinCondition, multi);
    dataList.addAll(weekDatas);

    if (dataList.size() == 0) {
      tv_no_data.setVisibility(View.VISIBLE);
      fl_data_list.setVisibility(View.INVISIBLE);
      noDataShow();
    } else {

      L.e(TAG, "dataList.size() = " + dataList.size());
      L.e(TAG, "preItem = " + preItem);
      
      if (preItem == 0 && dataList.size() == 1) {
        //当仅有一项数据的时候，手动setDataInfoTips刷新数据
        setDataInfoTips(0);
      } else {
        //选中最后一项
        gl_history_data.setSelection(dataList.size() - 1);
        // An unchanged selection fires no onItemSelected, so the texts are set here too.
        setDataInfoTips(dataList.size() - 1);
      }

      tv_no_data.setVisibility(View.INVISIBLE);
      fl_data_list.setVisibility(View.VISIBLE);
    }
    //刷新当前测试部位
    setFocus(position);
    // Computed after the query; it also updates startDay, endDay, currentMonth or currentYear for
    // the next bound check.
    tv_show_date.setText(getDateTips(dateType, multi));

    if (hisAdapter != null) {
      // Null before the first pre-draw; the adapter then reads the already filled list when it is
      // created.
      hisAdapter.notifyDataSetChanged();
    }
  }

  /**
   * 传递数据给下面的数据展示部分
   */
  @Override
  public void onToHistoryFrag(int dateType, int position, int skinCondition, int multi) {
    L.e(TAG, "onToHistoryFrag");
    L.e(TAG, "testingPosition = " + position +
        " --- skinCondition = " + skinCondition);

    // Set before the radio buttons are checked, so a refresh fired by onCheckedChanged already
    // uses the new part and care state.
    this.dateType = dateType;
    this.testingPosition = position;
    this.skinCondition = skinCondition;

    switch (dateType) {
      case Config.DATE_WEEK:
        rb_history_week.setChecked(true);
        break;
      case Config.DATE_MONTH:
        rb_history_month.setChecked(true);
        break;
      case Config.DATE_YEAR:
        rb_history_year.setChecked(true);
        break;
    }

    // Checking a care button that changes the state fires another refresh with these values.
    switch (skinCondition) {
      case Config.SKIN_CARE_BEFORE:
        rb_care_before.setChecked(true);
        break;
      case Config.SKIN_CARE_AFTER:
        rb_care_after.setChecked(true);
        break;
    }
    // Checking a date button resets the offset, so the requested one and its week range are set
    // after it. A button that is already checked fires no change, so the part and data are shown
    // here.
    this.multi = multi;
    preMulti = multi;
    initThings();
    // refreshDataUI only moves the focus marker, so the part icons are switched here.
    setfocusIv(position, lastPosition);
    refreshDataUI(dateType, position, skinCondition, multi);
  }
}
