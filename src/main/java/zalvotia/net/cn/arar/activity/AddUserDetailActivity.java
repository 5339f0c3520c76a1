/*
 * Profile screen used both to fill in a new user's details and, as the personal centre, to edit
 * them and log out. onCreate picks the mode from the FormSporLogin extra and the stored UserInfo.
 * setToMyCenter relabels the complete button as logout, and the button's text is later compared
 * with string resources to tell the modes apart. Edits to the name (debounced by 300 ms),
 * birthday, sex and avatar call changeUserInfo, which sends them through
 * ConnectServer.changUserInfo. The server's answer comes back through AddUserResult. Avatar
 * picking goes through PhotoUtil once EasyPermissions reports that storage and camera access are
 * granted.
 */
package zalvotia.net.cn.arar.activity;

import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.activity.base.ActivityBase;
import zalvotia.net.cn.arar.activity.base.ActivityStackManager;
import zalvotia.net.cn.arar.activity.base.InitApplication;
import zalvotia.net.cn.arar.dao.FinalDao;
import zalvotia.net.cn.arar.entity.DataInfo;
import zalvotia.net.cn.arar.entity.UserInfo;
import zalvotia.net.cn.arar.impl.AddUserInfoLinstener;
import zalvotia.net.cn.arar.services.SynDataService;
import zalvotia.net.cn.arar.utils.Config;
import zalvotia.net.cn.arar.utils.ConnectServer;
import zalvotia.net.cn.arar.utils.LogUtil;
import zalvotia.net.cn.arar.utils.PhotoUtil;
import zalvotia.net.cn.arar.utils.SPUtils;
import zalvotia.net.cn.arar.utils.T;
import zalvotia.net.cn.arar.utils.ToolFor9Ge;
import zalvotia.net.cn.arar.utils.Tools;
import zalvotia.net.cn.arar.utils.UploadAliUtil;
import zalvotia.net.cn.arar.view.CircleImageView;
import zalvotia.net.cn.arar.view.SetBirthPopupWindow;
import zalvotia.net.cn.arar.view.SetSkinPopupWindow;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class AddUserDetailActivity extends ActivityBase implements View.OnClickListener,
        SetBirthPopupWindow.OnBirthChangeListener, SetSkinPopupWindow.OnSkinChangedListener, AddUserInfoLinstener,
        EasyPermissions.PermissionCallbacks {
    private EditText name_dt;
    private Button complete_btn;
    private int userid;
    private int bodyid;
    private String email;
    /**
     * Avatar as either a Base64 string or an uploaded URL. While it is null, the complete button
     * refuses to submit.
     */
    private String photostr;
    /**
     * Result flags compared against resultFlag in AddUserResult.
     */
    public static final int ADDUSER_FAILED = 2;
    public static final int ADDUSER_SUCCESS = 1;
    private SetBirthPopupWindow birthPopup;
    private SetSkinPopupWindow setSkinPopup;
    private CircleImageView user_iv;
    private TextView sex_tv, birthday_tv, skip_tv, title_tv;
    private String[] sex;
    private ImageView ib_title_left_back;
    private PhotoUtil photoUtil;
    private InputMethodManager inputMethodManager;
    /**
     * Created during field initialisation, so it posts to the thread that builds the activity; it
     * runs the debounced name save.
     */
    private Handler handler = new Handler();
    private static final int REQUEST_PERMISSION_CODE = 1;
    private UserInfo userInfo;
    /**
     * True when the screen was opened from the splash or login flow.
     */
    private boolean isform_splashorlogin;

    /**
     * Saves the profile once typing in the name field has paused; see onTextChanged.
     */
    private Runnable runnable = new Runnable() {


        @Override
        public void run() {
            LogUtil.i("修改数据");
            changeUserInfo();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_detail);
        isform_splashorlogin = getIntent().getBooleanExtra("FormSporLogin", false);
        // This must run before setToMyCenter, which uses skip_tv, title_tv and the other views
        // found here.
        tofindView();
        email = getIntent().getStringExtra("LOGIN_ACCOUNT");
        userInfo = InitApplication.getInstance().getUserInfo();
        // A stored user who did not come from splash or login gets personal-centre mode. A stored
        // user who did come from there keeps the fill-in layout. With no stored user, a new
        // UserInfo is created, with sysUserInfoID from the intent (-1 if it is absent).
        if (userInfo != null && !isform_splashorlogin) {
            setToMyCenter();
        } else if (userInfo == null) {
            userInfo = new UserInfo();
            userInfo.setSysUserInfoid(getIntent().getIntExtra("sysUserInfoID", -1));
        }

        BindClickListener();
        photoUtil = new PhotoUtil(this, new PhotoUtil.GetBitmap() {
            @Override
            public void getBitmap(Bitmap bitmap) {
                user_iv.setImageBitmap(bitmap);
                // A bitmap result is encoded as Base64 at quality 100, and the cached photo file
                // is deleted. This path does not call changeUserInfo.
                photostr = ToolFor9Ge.getBase64FromBitmap(bitmap, 100);
                ToolFor9Ge.deleteImage(Config.LOCATION_STORAGE_CACHE + Config.PHOTO_NAME);
            }

            @Override
            public void getBitmap(final String photo) {
                LogUtil.i(photo);
                // A file-path result is previewed locally without the memory cache, then uploaded
                // on a new thread. On success, the URL replaces photostr and the profile is saved.
                Picasso.with(AddUserDetailActivity.this).load("file://" + photo)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(user_iv);
                T.showShort(AddUserDetailActivity.this, getResources().getString(R
                        .string.uploading_photo_tips));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UploadAliUtil.getInstance().init(AddUserDetailActivity.this).uploadfile(photo, new
                                UploadAliUtil.UploadCallback() {
                            @Override
                            public void success(String url) {
                                photostr = url;
                                LogUtil.i(url);
                                changeUserInfo();


                            }

                            @Override
                            public void failure() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        T.showShort(AddUserDetailActivity.this, getResources().getString(R
                                                .string.upload_failed_tips));
                                    }
                                });


                            }
                        });
                    }
                }).start();


            }

            @Override
            public void getBitmap(Uri uri) {

            }


        });
    }

    private void setToMyCenter() {
        ib_title_left_back = (ImageView) findViewById(R.id.ib_title_left_back);
        ib_title_left_back.setVisibility(View.VISIBLE);
        ib_title_left_back.setOnClickListener(this);
        skip_tv.setVisibility(View.GONE);

        title_tv.setText(getResources().getString(R.string.personal_center_title));
        complete_btn.setText(getResources().getString(R.string.logout_bt));
        email = (String) SPUtils.get(AddUserDetailActivity.this, "LOGIN_ACCOUNT", "");

        // All fields are refilled from the application's stored UserInfo. email comes from the
        // saved LOGIN_ACCOUNT preference instead of the intent extra.
        photostr = InitApplication.getInstance().getUserInfo().getPhoto();
        userid = InitApplication.getInstance().getUserInfo().getSysUserInfoid();
        birthday_tv.setText(Tools.todatestr(InitApplication.getInstance().getUserInfo().getBirthday()));
        name_dt.setText(InitApplication.getInstance().getUserInfo().getNickname());
        // Sex 0 is shown as 女 and any other value as 男. When saving, the text is mapped back with
        // 男 as 1 and anything else as 0.
        sex_tv.setText(InitApplication.getInstance().getUserInfo().getSex() == 0 ? "女" : "男");
        bodyid = InitApplication.getInstance().getUserInfo().getFtUserBodyInfoid();
        // An empty photo string shows the default head icon. Otherwise the icon is used as both
        // the placeholder and the error image.
        if (photostr.equals("")) {
            Picasso.with(this).load(R.mipmap.user_head_icon).into(user_iv);
        } else {
            Picasso.with(this).load(photostr).placeholder(R.mipmap.user_head_icon).error(R.mipmap.user_head_icon)
                    .into(user_iv);
        }
    }

    //控件的查找
    private void tofindView() {
        user_iv = (CircleImageView) findViewById(R.id.user_iv);
        title_tv = (TextView) findViewById(R.id.tv_title_middle);
        title_tv.setText(getResources().getString(R.string.information_title));
        skip_tv = (TextView) findViewById(R.id.ib_to_skip);
        skip_tv.setVisibility(View.VISIBLE);
        birthday_tv = (TextView) findViewById(R.id.user_birth_tv);
        sex_tv = (TextView) findViewById(R.id.user_sex_tv);
        name_dt = (EditText) findViewById(R.id.user_name_dt);

        complete_btn = (Button) findViewById(R.id.user_complete);
    }

    //绑定点击事件
    private void BindClickListener() {
        skip_tv.setOnClickListener(this);
        birthday_tv.setOnClickListener(this);
        sex_tv.setOnClickListener(this);
        user_iv.setOnClickListener(this);
        name_dt.setOnClickListener(this);
        // Only onTextChanged does real work; the other two callbacks only log.
        name_dt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                LogUtil.i("" + charSequence);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                LogUtil.i("" + charSequence);
                // Each keystroke cancels the pending save and schedules a new one 300 ms later, so
                // only a pause in typing sends one changeUserInfo.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 300);

            }

            @Override
            public void afterTextChanged(Editable editable) {
                LogUtil.i("" + editable.toString());
            }
        });
        complete_btn.setOnClickListener(this);
    }

    //点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_title_left_back:
                finish();
                break;
            case R.id.ib_to_skip:
                // Skip opens the main screen without saving.
                openActivity(MainActivity.class);
                return;
            case R.id.user_birth_tv:
                // The keyboard is hidden first so the birthday popup is not covered by it.
                hideInput();
                if (birthPopup == null) {
                    birthPopup = new SetBirthPopupWindow(this, null, this);
                }
                birthPopup.showAtLocation((View) findViewById(R.id.user_iv), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0,
                        0);
                break;
            case R.id.user_sex_tv:
                if (setSkinPopup == null) {
                    setSkinPopup = new SetSkinPopupWindow(this, null, this);
                }
                setSkinPopup.showAtLocation((View) findViewById(R.id.user_iv), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0,
                        0);
                break;
            case R.id.user_complete:
                // Logout mode. Cached DataInfo and UserInfo rows for the account are deleted, the
                // app user is cleared, the sync service is stopped, the token and account
                // preferences are emptied, MainActivity is dropped from the stack and login is
                // opened. The deletions read LOGIN_ACCOUNT, so they must run before it is cleared
                // on the next lines.
                if (complete_btn.getText().toString().trim().equals(getResources().getString(R.string.logout_bt))) {
                    new FinalDao(AddUserDetailActivity.this).deleteInfo(DataInfo.class, ((String) SPUtils.get
                            (AddUserDetailActivity.this, "LOGIN_ACCOUNT", "")));
                    new FinalDao(AddUserDetailActivity.this).deleteInfo(UserInfo.class, ((String) SPUtils.get
                            (AddUserDetailActivity.this, "LOGIN_ACCOUNT", "")));
                    InitApplication.getInstance().setUserInfo(null, "");
                    stopService(new Intent(this, SynDataService.class));
                    SPUtils.put(AddUserDetailActivity.this, "mytoken", "");
                    SPUtils.put(AddUserDetailActivity.this, "LOGIN_ACCOUNT", "");
                    ActivityStackManager.getScreenManager().removeActivity(MainActivity.class);
                    openActivity(zalvotia.net.cn.arar.activity.loginActivity.class);
                    AddUserDetailActivity.this.finish();
                    break;
                }


                // Fill-in mode needs the birthday, sex and name all non-empty, and an avatar,
                // before submitting.
                if (birthday_tv.getText().toString().isEmpty() || sex_tv.getText().toString().isEmpty
                        ()||name_dt.getText().toString().isEmpty()) {
                    T.showShort(AddUserDetailActivity.this, getResources().getString(R.string.fill_in_information));
                    return;
                }
                if (photostr == null) {
                    T.showShort(AddUserDetailActivity.this, getResources().getString(R.string.set_avatar_tips));
                    return;
                }
                // This passes -1 as the body id, while changeUserInfo passes userInfo's body id.
                ConnectServer.changUserInfo(this, email, name_dt.getText().toString(), userInfo.getSysUserInfoid(),
                        -1,
                        photostr, sex_tv.getText().toString().trim().
                                equals("男") ? 1 : 0, birthday_tv.getText().toString().trim(), this);//修改健康资料

                break;
            case R.id.user_name_dt:
                name_dt.setSelection(name_dt.getText().toString().trim().length());
                break;
            case R.id.user_iv:
                // Without storage and camera permission, EasyPermissions asks for it, and
                // onPermissionsGranted opens the picker later.
                if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest
                                .permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
                    EasyPermissions.requestPermissions(this,getString(R.string.app_permissions_camera_tips),
                            REQUEST_PERMISSION_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                    return;
                }
                photoUtil.showChoosePICdialog();
                break;
            default:
                break;
        }

    }


    //生日改变
    @Override
    public void onBirthChanged(String birthdayStr) {
        birthday_tv.setText(birthdayStr);
        changeUserInfo();
    }

    //性别改变
    @Override
    public void onSkinChanged(int skinIndex) {
        // The sex labels are loaded on first use; skinIndex indexes into them.
        if (null == sex) {
            sex = getResources().getStringArray(R.array.user_sex);
        }
        sex_tv.setText(sex[skinIndex]);
        changeUserInfo();
    }

    private void changeUserInfo() {

        // Nothing is sent while the button shows complete_tips, so in fill-in mode the data goes
        // to the server only when the complete button is pressed.
        if (!complete_btn.getText().toString().equals(getResources().getString(R.string.complete_tips))) {
            ConnectServer.changUserInfo(this, email, name_dt.getText().toString(), userInfo.getSysUserInfoid(),
                    userInfo.getFtUserBodyInfoid(), photostr,
                    sex_tv.getText().toString().trim().
                            equals("男") ? 1 : 0, birthday_tv.getText().toString().trim(), this);//修改健康资料
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PhotoUtil handles the camera and gallery results and hands the image back through the
        // getBitmap callbacks set in onCreate.
        photoUtil.forResultACT(requestCode, resultCode, data);

    }

    private void hideInput() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets PhotoUtil release its resources when the screen is destroyed.
        photoUtil.onDestory();
    }

    @Override
    public void AddUserResult(int resultFlag, String str) {
        LogUtil.i(str);
        if (AddUserDetailActivity.this == null)
            return;
        // Success only navigates to the main screen in fill-in mode; in personal-centre mode a
        // successful save shows nothing. A failure shows the server's message.
        if (resultFlag == ADDUSER_SUCCESS) {
            if (complete_btn.getText().toString().equals(getResources().getString(R.string.complete_tips))) {
                openActivity(MainActivity.class, email, (sex_tv.getText().toString().trim().equals("男") ? 1 : 0),
                        photostr);


                finish();
            }


        } else {
            T.showShort(AddUserDetailActivity.this, str);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Once the permissions are granted, the avatar picker that the tap asked for is opened.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            photoUtil.showChoosePICdialog();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }
}
