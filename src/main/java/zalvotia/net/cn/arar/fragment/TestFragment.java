/*
 * Drives the skin-test screen: it shows connection tips, lets the user pick a face, hand or eye
 * test, and turns device readings into water and oil percentages that are animated, explained,
 * saved and uploaded. The device callbacks onConnectStateChanged, onResultChanged and
 * onDataChanged do not touch views themselves; they pack their data through sendMessage into
 * mHandler, which updates the tips and the result panel. isReadyState links the halves: a
 * READY_STATE result sets it, choosing a part asks the listener to start only while it is false,
 * and stopping or disconnecting clears it. setDataChnagedListener must be called before any part
 * is chosen or the page is left, because listener is used without a null check.
 */
package zalvotia.net.cn.arar.fragment;

import zalvotia.net.cn.arar.NetData.RecommendNetData;
import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.WaterAndOil.WaterAndOilCalculate;
import zalvotia.net.cn.arar.activity.HtmlActivity;
import zalvotia.net.cn.arar.activity.base.InitApplication;
import zalvotia.net.cn.arar.adapter.RecommendAdapter;
import zalvotia.net.cn.arar.dao.FinalDao;
import zalvotia.net.cn.arar.entity.DataInfo;
import zalvotia.net.cn.arar.impl.OnDataChangedListener;
import zalvotia.net.cn.arar.impl.OnItemClickListeren;
import zalvotia.net.cn.arar.impl.OnSkinTestHiddenChangeListener;
import zalvotia.net.cn.arar.impl.OnSkinTestListener;
import zalvotia.net.cn.arar.impl.RecommendListener;
import zalvotia.net.cn.arar.utils.Config;
import zalvotia.net.cn.arar.utils.ConnectServer;
import zalvotia.net.cn.arar.utils.L;
import zalvotia.net.cn.arar.utils.LogUtil;
import zalvotia.net.cn.arar.utils.ParseData;
import zalvotia.net.cn.arar.utils.SPUtils;
import zalvotia.net.cn.arar.utils.T;
import zalvotia.net.cn.arar.utils.Tools;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.zalvotia.CircleProgress.DonutProgress;

import java.util.List;

public class TestFragment extends SkinTestFragment implements View.OnClickListener, OnSkinTestListener, OnSkinTestHiddenChangeListener, Animation.AnimationListener, RecommendListener {
    /**
     * Bundle keys shared by sendMessage and mHandler; both sides must use the same constants or
     * the handler reads 0 or null.
     */
    private static final String RESULT = "RESULT";
    private static final String INDEX = "INDEX";
    private static final String RESULT_ARR = "RESULT_ARR";
    //提示文字大小
    private static final int TEST_NORMAL = 0;
    /**
     * Size codes for setTestTips, mapped there to 20, 23 and 54 sp.
     */
    private static final int TEST_LARGE = 1;
    private static final int TEST_LARGER = 2;
    /**
     * Read by backTest to reselect the button, by toHistory, by the result calculation and by
     * every saved record, so it must hold the last chosen part.
     */
    private int testingPosition = Config.TESTING_HAND;//当前所测部位
    private View view;
    private LinearLayout ic_frag_test;
    private RadioGroup rg_set_care;
    private ImageButton ib_face_test;
    private ImageButton ib_hand_test;
    private ImageButton ib_sye_test;
    private TextView tv_test_tips;
    private FrameLayout iv_test_background;
    private int skinCondition = Config.SKIN_CARE_BEFORE;
    //是否准备好
    private boolean isReadyState;
    private OnDataChangedListener listener;
    private Animation push_bottom_in;
    private Animation push_bottom_out;
    private String loginAccount;
    private Animation push_top_in;
    private Animation push_top_out;
    private RelativeLayout ic_test_result;
    private DonutProgress progress_water;
    private DonutProgress progress_oil;
    private String[] resultStatus;
    private String[] resultAdvise;
    private TextView tv_result_status;
    private TextView tv_result_advise;
    private long time;
    /**
     * Overwritten by each onDataChanged call, so a saved record carries the address from the
     * latest reading.
     */
    private String macaddress = "";
    /**
     * Set only at the end of onCreateView; visible, onResume and resetUiAndStopTest check it so
     * they never touch views before initViews has found them.
     */
    private boolean isPrepared;
    private RecyclerView frag_test_result_rl;
    private RecommendAdapter recommendAdapter;
    private Intent intent;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Bundle b = msg.getData();
            int index = b.getInt(INDEX);
            switch (index) {
                case Config.BLUETOOTH_OPENED://设备已断开
                    setTestTips(TEST_LARGE, R.string.device_disconnected, null);
                    break;
                case Config.BLUETOOTH_NO_OPENED://蓝牙没有打开
                    setTestTips(TEST_LARGE, R.string.ble_off_tips, null);
                    break;
                case Config.DEVICE_CONNECTED://显示已连接状态
                    setTestTips(TEST_NORMAL, R.string.connected_select_part_tips, null);
                    break;
                case Config.DEVICE_CONNECTING://正在连接
                    setTestTips(TEST_LARGE, R.string.connecting_tips, null);
                    break;
                case Config.DEVICE_DISCONNECTED:
                    setDisconnectState();
                    break;
                // READY_STATE only sets the flag and leaves the tip unchanged; other result
                // strings are ignored.
                case Config.RESULT_INDEX://进入测试界面状态
                    String result = b.getString(RESULT);
                    if (ParseData.resultEquals(result, "TESTING_STATE")) {
                        setTestTips(TEST_LARGE, R.string.testing, null);
                    } else if (ParseData.resultEquals(result, "FAILED_STATE")) {
                        setTestTips(TEST_NORMAL, R.string.test_failed, null);
                    } else if (ParseData.resultEquals(result, "READY_STATE")) {//准备状态
                        isReadyState = true;
                    }
                    break;
                case Config.DATA_INDEX://显示开始测试之后的数据
                    // Only onDataChanged sends DATA_INDEX, and it always passes a two-element array,
                    // so the array is not null here.
                    int[] resultArr = b.getIntArray(RESULT_ARR);
                    int val0 = resultArr[0];
                    int val1 = resultArr[1];
                    L.i(TestFragment.class, "水分：" + val0 + " 油分：" + val1);
                    // Skipped when the fragment is detached, because getResources and the
                    // animations need an attached fragment.
                    if (isAdded()) {
                        // A water value of 0 counts as no usable reading: the panel stays hidden
                        // and nothing is saved.
                        if (resultArr[0] != 0) {
                            ic_test_result.startAnimation(push_bottom_in);
                            ic_frag_test.startAnimation(push_top_out);
                            setProgressAnimation(progress_water, resultArr[0]);
                            setProgressAnimation(progress_oil, resultArr[1]);
                            // Index 0 of the returned pair is the status text and index 1 the
                            // advice text, as setResultStatus takes them.
                            String[] result1 = Tools.getTestResult(resultArr, testingPosition, resultStatus, resultAdvise);
                            setResultStatus(result1[0], result1[1]);
                            LogUtil.i(result1[1]);
                            saveDatas(resultArr);
                        } else {
                            setTestTips(TEST_NORMAL, R.string.test_interval_tips, null);
                        }
                    }

                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Must be set before a part is chosen, a result is shown or the page is left, as onClick,
     * toHistory, onAnimationEnd, resetUiAndStopTest and onDestroy call it without a null check.
     */
    public void setDataChnagedListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initBleConfig();
        // The inflated view is kept across onCreateView calls, so the layout is inflated once per
        // fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_skin_test, container, false);
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除
        ViewGroup parent = (ViewGroup) view.getParent();
        // A View can have only one parent; returning a cached view still attached to the old
        // container would make the new container's addView throw IllegalStateException.
        if (parent != null) {
            parent.removeView(view);
        }
        initThings();
        // Must come before initViews, because setEvents inside it attaches listeners to these
        // animations.
        initAnim();
        initViews(view);
        isPrepared = true;
        return view;
    }

    private void initThings() {
        resultStatus = getActivity().getResources().getStringArray(R.array.test_result);
        resultAdvise = getActivity().getResources().getStringArray(R.array.result_advise);
    }

    private void initAnim() {
        push_bottom_in = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in);
        push_bottom_out = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out);
        push_top_in = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_in);
        push_top_out = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_out);
        // Fill-after keeps each panel where its animation ends, so the slid-out panel stays hidden
        // until the reverse animation runs.
        push_bottom_in.setFillAfter(true);
        push_bottom_out.setFillAfter(true);
        push_top_in.setFillAfter(true);
        push_top_out.setFillAfter(true);
    }

    private void initViews(View view) {
        ic_frag_test = (LinearLayout) view.findViewById(R.id.ic_frag_test);
        rg_set_care = (RadioGroup) view.findViewById(R.id.rg_set_care);
        ib_face_test = (ImageButton) view.findViewById(R.id.ib_face_test);
        ib_hand_test = (ImageButton) view.findViewById(R.id.ib_hand_test);
        ib_sye_test = (ImageButton) view.findViewById(R.id.ib_sye_test);
        tv_test_tips = (TextView) view.findViewById(R.id.tv_test_tips);
        iv_test_background = (FrameLayout) view.findViewById(R.id.iv_test_background);

        // Read once when the views are built; saveDatas stores this account and uses it to build
        // the preference key for the user id.
        loginAccount = (String) SPUtils.get(getActivity(), "LOGIN_ACCOUNT", "");
        ic_test_result = (RelativeLayout) view.findViewById(R.id.ic_test_result);
        progress_water = (DonutProgress) view.findViewById(R.id.progress_water);
        progress_oil = (DonutProgress) view.findViewById(R.id.progress_oil);
        tv_result_status = (TextView) view.findViewById(R.id.tv_result_status);
        tv_result_advise = (TextView) view.findViewById(R.id.tv_result_advise);
        frag_test_result_rl = (RecyclerView) view.findViewById(R.id.frag_test_result_rl);
        frag_test_result_rl.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Sets the first tip from the current Bluetooth and connection state before any callback
        // has arrived.
        setConnectStateTips();
        setEvents();
    }

    private void setEvents() {
        ib_face_test.setOnClickListener(this);
        ib_hand_test.setOnClickListener(this);
        ib_sye_test.setOnClickListener(this);
        // Only the two bottom animations get a listener; onAnimationEnd reacts to them to stop or
        // restart the device test.
        push_bottom_in.setAnimationListener(this);
        push_bottom_out.setAnimationListener(this);
        rg_set_care.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_before_care:
                        // Each saved record stores this value.
                        skinCondition = Config.SKIN_CARE_BEFORE;
                        break;
                    case R.id.rb_after_care:
                        skinCondition = Config.SKIN_CARE_AFTER;
                        break;
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_face_test:
                // Each button is marked selected only after initStartTestState, because that
                // method clears every button's selection first.
                if (isConnected(getDeviceAddress())) {
                    initStartTestState(Config.TESTING_FACE);
                    ib_face_test.setSelected(true);
                } else {
                    T.showShort(getContext(), getContext().getString(R.string.device_disconnected));
                }
                break;
            case R.id.ib_hand_test:
                if (isConnected(getDeviceAddress())) {
                    initStartTestState(Config.TESTING_HAND);
                    ib_hand_test.setSelected(true);
                } else {
                    T.showShort(getContext(), getContext().getString(R.string.device_disconnected));
                }
                break;
            case R.id.ib_sye_test:
                if (isConnected(getDeviceAddress())) {
                    initStartTestState(Config.TESTING_EYE);
                    ib_sye_test.setSelected(true);
                } else {
                    T.showShort(getContext(), getContext().getString(R.string.device_disconnected));
                }
                break;
            default:
                break;
        }
    }

    /** 跳到历史页面：本周、所测部位、护肤状态 */
    public void toHistory() {
        // Opens the history for the current week, filtered by the last chosen part and skin-care
        // state.
        listener.toHistoryFrag(Config.DATE_WEEK, testingPosition, skinCondition, 0);
    }

    /**
     * Reverses the result animation: the result panel slides down and the test panel back in; when
     * push_bottom_out ends, onAnimationEnd restarts the test.
     */
    public void backTest() {
        ic_test_result.startAnimation(push_bottom_out);
        ic_frag_test.startAnimation(push_top_in);
        if (isConnected(getDeviceAddress())) {
            initStartTestState(testingPosition);
            if (testingPosition == Config.TESTING_HAND) {
                ib_hand_test.setSelected(true);
            } else if (testingPosition == Config.TESTING_FACE) {
                ib_face_test.setSelected(true);
            } else if (testingPosition == Config.TESTING_EYE) {
                ib_sye_test.setSelected(true);
            }
        } else {
            setDisconnectState();
        }
    }

    /**
     * Puts the screen into the contact-the-skin state for a part; startTest is sent only if the
     * device has not already reported READY_STATE.
     */
    private void initStartTestState(int part) {
        // backTest uses this value to reselect the same button.
        testingPosition = part;
        iv_test_background.setSelected(true);
        if (!isReadyState) listener.startTest(getDeviceAddress());
        resetSelectState();
        setTestTips(TEST_NORMAL, R.string.contact_skin_tips, null);
    }

    private void resetSelectState() {
        ib_face_test.setSelected(false);
        ib_hand_test.setSelected(false);
        ib_sye_test.setSelected(false);
    }

    /**
     * Size codes other than the three constants are ignored, leaving the tip unchanged.
     */
    private void setTestTips(int size, int resid, String msg) {
        switch (size) {
            case TEST_NORMAL:
                setTextParam(20f, Color.WHITE, resid, msg);
                break;
            case TEST_LARGE:
                setTextParam(23f, Color.WHITE, resid, msg);
                break;
            case TEST_LARGER:
                setTextParam(54f, Color.WHITE, resid, msg);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing before initViews or while detached. A non-null msg replaces any resource text;
     * when resid is 0 and msg is null the text stays but color and size still change.
     */
    private void setTextParam(float size, int color, int resid, String msg) {
        if (tv_test_tips != null && isAdded()) {
            SpannableString spannableString = null;
            tv_test_tips.setTextColor(color);
            if (resid != 0) {
                String string = getResources().getString(resid);
                spannableString = new SpannableString(string);
                // For the part-selection tip, text before the first newline is bold and the rest
                // is shown at 0.9 size; for "Connected\nPick a part" the bold span covers 0 to 9
                // and the smaller span 9 to the end.
                if (resid == R.string.connected_select_part_tips) {
                    if (string.contains("\n")) {
                        int lastIndex = string.indexOf("\n");
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new RelativeSizeSpan(0.9f), lastIndex, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            if (msg != null) {
                spannableString = new SpannableString(msg);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (spannableString != null) {
                tv_test_tips.setText(spannableString);
            }
            // The size is applied in sp, so it follows the user's font scale.
            tv_test_tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    @Override
    public void onConnectStateChanged(int index) {
        L.i(TestFragment.class, "index = " + index);
        // Connection states go to mHandler as the message index, with no result text or data.
        sendMessage(index, null, null);
    }

    @Override
    public void onResultChanged(String result, String macAddress) {
        L.i(TestFragment.class, "result = " + result);
        sendMessage(Config.RESULT_INDEX, result, null);
    }

    /**
     * Sums the voltage samples, takes their integer average and scales it before the water and oil
     * calculation. With samples summing to 1000 over 3 entries, 1000/3 is 333, 333*3900 is
     * 1298700, and /1023 gives 1269, since each step truncates.
     */
    @Override
    public void onDataChanged(int dataType, int adc, List<Integer> voltages, String mac) {
        macaddress = mac;
        LogUtil.i("index = " + dataType + "   adc = " + adc);
        int count = 0;//电压
        for (int i = 0; i < voltages.size(); i++) {
            count += voltages.get(i);
        }
        LogUtil.i(count + "  voltages=" + voltages.size());
        // Only a stable reading produces a result. Other readings only update macaddress.
        if (dataType == Config.STABLE_DATA) {

            int[] resultArr = WaterAndOilCalculate.getWaterAndOilPercent(null, adc, count / voltages.size() * 3900 / 1023);
            // The recommendation request starts from this callback, before the handler has shown
            // the result; its answer arrives through onSuccessRecommend.
            getRecommend(resultArr[0], resultArr[1]);
            sendMessage(Config.DATA_INDEX, null, resultArr);
        }
    }

    /**
     * Puts the status into the test_result format and bolds from the first colon to the end; for
     * "Result: Dry" the bold span starts at index 6 and takes in the colon. With no colon the text
     * stays plain.
     */
    private void setResultStatus(String status, String advise) {
        String string = String.format(getResources().getString(R.string.test_result), status);
        SpannableString spannableString = new SpannableString(string);
        if (string.contains(":")) {
            int lastIndex = string.indexOf(":");
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), lastIndex, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv_result_status.setText(spannableString);
        tv_result_advise.setText(advise);
    }

    private void setProgressAnimation(DonutProgress progress, float result) {
        // ObjectAnimator sets the "progress" property through DonutProgress's setProgress(float),
        // moving from 0 to the result over 1600 ms with a decelerating curve.
        ObjectAnimator animator = ObjectAnimator.ofFloat(progress, "progress", 0, result);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(1600);
        animator.start();
    }

    /**
     * Clearing isReadyState means the next part selection sends startTest again.
     */
    private void setDisconnectState() {
        isReadyState = false;
        resetSelectState();
        iv_test_background.setSelected(false);
        setTestTips(TEST_NORMAL, R.string.device_disconnected, null);
    }

    private void saveDatas(final int[] resultArr) {
        // Taken now: the fragment may be detached by the time the thread runs.
        final Context context = getActivity().getApplicationContext();
        // Runs off the calling thread; fields such as skinCondition, testingPosition and
        // macaddress are read when the thread runs, not when saveDatas is called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataInfo dataInfo = new DataInfo();
                time = System.currentTimeMillis();
                dataInfo.setCreateTime(time);
                dataInfo.setDate(Tools.getDate());
                dataInfo.setTime(Tools.getTime());
                dataInfo.setEmail(loginAccount);
                dataInfo.setSkinType(skinCondition);
                dataInfo.setPartType(testingPosition);
                dataInfo.setWaterPercent(resultArr[0]);
                dataInfo.setOilPercent(resultArr[1]);
                dataInfo.setMac(macaddress);
                // The user id is set only when user info exists, from a preference keyed by the
                // account, with -1 if none is stored.
                if (InitApplication.getInstance().getUserInfo() != null) {
                    dataInfo.setUserid((Integer) SPUtils.get(context, "LOGIN_ACCOUNT" + loginAccount, -1));
                }
                // Local insert and upload both happen only for a non-zero water value.
                if (resultArr[0] != 0) {
                    new FinalDao(context).insertInfo(dataInfo);
                    ConnectServer.uploadDataVolley(context, dataInfo);
                }
            }
        }).start();
    }


    /**
     * The index, result text and array are put in the Bundle even when null; the handler reads
     * only the keys that fit the index.
     */
    private void sendMessage(int index, String result, int[] resultArr) {
        android.os.Message msg = new android.os.Message();
        Bundle b = new Bundle();
        b.putInt(INDEX, index);
        b.putString(RESULT, result);
        b.putIntArray(RESULT_ARR, resultArr);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }


    @Override
    protected void visible() {
        super.visible();
        L.e("Suzy", "TestFragment is visible");
        if (isPrepared) {
            L.e("Suzy", "TestFragment isConnected() = " + isConnected(getDeviceAddress()));
            setConnectStateTips();
        }
    }

    /**
     * The tip order is Bluetooth off first, then disconnected, then the connected tip.
     */
    private void setConnectStateTips() {
        if (!isBLEEnabled()) {
            setTestTips(TEST_LARGE, R.string.ble_off_tips, null);
        } else if (!isConnected(getDeviceAddress())) {
            setTestTips(TEST_LARGE, R.string.device_disconnected, null);
        } else {
            setTestTips(TEST_NORMAL, R.string.testing_not_leave_skin_tips, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPrepared) {
            setConnectStateTips();
        }

    }

    @Override
    protected void inVisible() {
        super.inVisible();
        L.e("Suzy", "TestFragment is inVisible");
        resetUiAndStopTest();
    }

    /**
     * Clears the chosen part and the background state, and stops the device test only when it is
     * connected and has reported ready, then clears the ready flag.
     */
    private void resetUiAndStopTest() {
        if (isPrepared) {
            resetSelectState();
            iv_test_background.setSelected(false);
            if (isConnected(getDeviceAddress()) && isReadyState) {
                listener.stopTest(getDeviceAddress());
                isReadyState = false;
            }
            setConnectStateTips();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resetUiAndStopTest();
    }

    /**
     * Stops the test whenever the device is connected, whatever the ready state.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isConnected(getDeviceAddress())) {
            listener.stopTest(getDeviceAddress());
        }
    }

    @Override
    public void onHiddenChange(boolean isHidden) {
        if (isHidden) {
            inVisible();
        } else {
            visible();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation.equals(push_bottom_in)) {
            changeTitle(false, testingPosition);
            if (isConnected(getDeviceAddress()))
                listener.stopTest(getDeviceAddress());
        } else if (animation.equals(push_bottom_out)) {
            changeTitle(false, -2);
            if (isConnected(getDeviceAddress()))
                listener.startTest(getDeviceAddress());
        }

    }

    /**
     * Passes this fragment as the listener, so the reply comes back to onSuccessRecommend or
     * onFail.
     */
    private void getRecommend(int water, int oil) {
        ConnectServer.getRecommend(getContext(), water, oil, this);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onSuccessRecommend(List<RecommendNetData.Recommend> recommendList) {
        if (recommendAdapter == null) {
            recommendAdapter = new RecommendAdapter(getContext());
            recommendAdapter.setOnItemClickListeren(new OnItemClickListeren() {
                @Override
                public void onItemClick(String richText) {
                    // A tapped recommendation opens its rich text in HtmlActivity.
                    starActivity(richText);
                }
            });
        }
        recommendAdapter.setList(recommendList);
        if (frag_test_result_rl != null) {
            frag_test_result_rl.setAdapter(recommendAdapter);
        }
    }

    @Override
    public void onSuccessText(List<RecommendNetData.Recommend> recommendList) {

    }

    @Override
    public void onSuccessLunbo(List<RecommendNetData.Recommend> recommendList) {

    }

    /**
     * One Intent is kept and reused; each call overwrites its TotypeId and Content extras before
     * starting the activity.
     */
    private void starActivity(String content) {
        if (intent == null) {
            intent = new Intent(getActivity(), HtmlActivity.class);
        }
        intent.putExtra("TotypeId", 1);
        intent.putExtra("Content", content);
        startActivity(intent);
    }

    @Override
    public void onFail() {

    }

}
