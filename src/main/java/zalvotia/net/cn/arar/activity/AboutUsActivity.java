/*
 * Shows the About screen: a download hint with the app name in bold and a line showing the app
 * version. A click on the back title button closes it.
 */
package zalvotia.net.cn.arar.activity;

import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.activity.base.ActivityBase;
import zalvotia.net.cn.arar.utils.AppUtils;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

public class AboutUsActivity extends ActivityBase implements View.OnClickListener {

	private TextView tv_download;
	private TextView tv_app_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		setActivityTitle(this, R.mipmap.button_back,R.string.about_us_title,0);
		tv_download=(TextView)findViewById(R.id.tv_download);
		String appName = AppUtils.getAppName(this);
		String string =String.format(getResources().getString(R.string.scan_download_title), appName);
		SpannableString spannableString =new SpannableString(string);
		// The formatted text must contain appName. Otherwise indexOf returns -1 and setSpan is
		// given a negative start.
		int position=string.indexOf(appName);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD),position,position+appName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_download.setText(spannableString);
		
		tv_app_version=(TextView)findViewById(R.id.tv_app_version);
		// The version name from AppUtils is substituted into the verion_title format string.
		tv_app_version.setText(String.format(getResources().getString(R.string.verion_title),AppUtils.getVersionName(this)));
		
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		// The back button in the title closes the screen.
		case R.id.ib_title_left_back:
			finish();
			break;

		default:
			break;
		}
	}


}
