/*
 * Shows the signed-in user's nickname, account label and avatar, and opens the detail, login,
 * feedback, about and FAQ screens when a row is tapped. onCreateView inflates the layout and
 * findView binds the rows, with this fragment as their click listener. setMyInfo reads the user
 * from InitApplication and fills the header. It runs from visible(), from onResume() and when a
 * screen started with request code 102 returns. The userInfo it stores also decides in GoToMy
 * whether the detail or the login screen opens, with the account read in onActivityCreated sent
 * along as the "username" extra.
 */
package zalvotia.net.cn.arar.fragment;

import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.activity.AboutUsActivity;
import zalvotia.net.cn.arar.activity.AddUserDetailActivity;
import zalvotia.net.cn.arar.activity.FAQActivity;
import zalvotia.net.cn.arar.activity.FeedbackActivity;
import zalvotia.net.cn.arar.activity.base.InitApplication;
import zalvotia.net.cn.arar.activity.base.MyFragment;
import zalvotia.net.cn.arar.activity.loginActivity;
import zalvotia.net.cn.arar.entity.UserInfo;
import zalvotia.net.cn.arar.utils.LogUtil;
import zalvotia.net.cn.arar.utils.SPUtils;
import zalvotia.net.cn.arar.view.CircleImageView;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class MyCenterFragment extends MyFragment implements View.OnClickListener {

    private RelativeLayout my_rl;
    private RelativeLayout feeb_rl;
    private RelativeLayout about_rl;
    private RelativeLayout faq_rl;
    private CircleImageView my_cir_iv;
    private TextView nickname_tv;
    private TextView email_tv;
	private FragmentManager fm;
	private String loginAccount;
	private Intent intent;
	private UserInfo userInfo;
	private View view;

	/**
	 * 必须写的方法，创建显示的view
	 */
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is kept in a field and reused when the view is created again, but
		// findView still runs each time so the fields and listeners point at it.
		if (view == null) {
			view = inflater.inflate(R.layout.frag_mycenter, container, false);
		}
		findView();
		return view;
	}


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Falls back to an empty string when no account is stored, and GoToMy sends that value
		// unchanged.
		loginAccount = (String) SPUtils.get(getContext(), "LOGIN_ACCOUNT", "");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void findView() {
		fm = getActivity().getSupportFragmentManager();
		my_rl = (RelativeLayout) view.findViewById(R.id.my);
		feeb_rl = (RelativeLayout) view.findViewById(R.id.feed_back);
		about_rl = (RelativeLayout) view.findViewById(R.id.about_us);
		faq_rl = (RelativeLayout) view.findViewById(R.id.FAQ);
		my_cir_iv = (CircleImageView) view.findViewById(R.id.mycenter_cirIv);
		nickname_tv = (TextView) view.findViewById(R.id.my_nickname);
		email_tv = (TextView) view.findViewById(R.id.my_email);
		// All four rows share this fragment as listener, and onClick tells them apart by view id.
		feeb_rl.setOnClickListener(this);
		about_rl.setOnClickListener(this);
		faq_rl.setOnClickListener(this);
		my_rl.setOnClickListener(this);
	}

	/**
	 * 设置个人资料
	 */
	public void setMyInfo() {
		userInfo = InitApplication.getInstance().getUserInfo();
		if (userInfo != null) {
			// The email is shown first as the name. When the body-info id is not -1 it is replaced
			// by the nickname, and the second line shows the email for thirdId 0, "Wechat" for 1
			// and "Facebook" for 2. Any other thirdId leaves that line as it was.
			nickname_tv.setText(userInfo.getEmail());
			if (userInfo.getFtUserBodyInfoid() != -1) {
				nickname_tv.setText(userInfo.getNickname());
				if (userInfo.getThirdId() == 0) {
					email_tv.setText(userInfo.getEmail());
				} else if (userInfo.getThirdId() == 1) {
					email_tv.setText("Wechat");
				} else if (userInfo.getThirdId() == 2) {
					email_tv.setText("Facebook");
				}
				// An empty photo string loads the default head icon directly. A non-empty one is
				// loaded as a URL, with the same icon used while loading and on error.
				if (userInfo.getPhoto().equals("")) {
					Picasso.with(getContext()).load(R.mipmap.user_head_icon).into(my_cir_iv);
				} else {
					Picasso.with(getContext())
							.load(userInfo.getPhoto())
							.placeholder(R.mipmap.user_head_icon) // 占位图
							.error(R.mipmap.user_head_icon) // 错误图
							.into(my_cir_iv);
				}
			}
		} else {
			// With no user, the header falls back to the not-logged-in text, an empty second line
			// and the default icon.
			nickname_tv.setText(getContext().getString(R.string.unlogin));
			email_tv.setText("");
			Picasso.with(getContext()).load(R.mipmap.user_head_icon).into(my_cir_iv);
		}
	}

	@Override
	protected void visible() {
		setMyInfo();
	}

	@Override
	protected void inVisible() {
		LogUtil.i("visible");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.my:
			GoToMy();
			break;
		case R.id.feed_back:
			startActivity(FeedbackActivity.class);
			break;
		case R.id.about_us:
			startActivity(AboutUsActivity.class);
			break;
		case R.id.FAQ:
			startActivity(FAQActivity.class);
			break;

		}

	}

	private void startActivity(Class clazz) {
		// One Intent is created lazily and reused for every tap, and setClass replaces its target
		// each time.
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(getActivity(), clazz);
		startActivity(intent);

	}


	private void GoToMy() {
		// Both branches use request code 102, so onActivityResult refreshes the header after
		// either the detail or the login screen closes.
		Intent intent = new Intent();
		intent.putExtra("username", loginAccount);
		// 区分用户是否登录
		if (userInfo != null) {
			intent.setClass(getActivity(), AddUserDetailActivity.class);
			startActivityForResult(intent, 102);

		} else {
			intent.setClass(getActivity(), loginActivity.class);
			startActivityForResult(intent, 102);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(requestCode);

		switch (requestCode) {
		case 102:
			// 更新头像
			LogUtil.i("从个人中心返回");
			// setMyInfo reads the user again itself, so this assignment is overwritten at once.
			userInfo=InitApplication.getInstance().getUserInfo();
			setMyInfo();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the header on every resume, in addition to the refresh from visible().
		setMyInfo();
	}
}
