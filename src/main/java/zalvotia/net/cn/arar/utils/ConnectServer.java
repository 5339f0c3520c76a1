/*
 * Wraps every server call as a Volley form POST through post, which appends the path to the stored
 * base URL, optionally adds the saved token header, parses the body as JSON and hands it to a
 * Result. Each public method builds its form with params, decides success with isSuccess on the
 * status field and turns the outcome into calls on its own listener. loginVolley stores the token
 * that later token-bearing requests send, so those depend on an earlier login. An HTTP 401 goes to
 * the shared TokenOutTimeListener when one is registered, instead of the request's own error path.
 */
package zalvotia.net.cn.arar.utils;

import zalvotia.net.cn.arar.NetData.FAQNetData;
import zalvotia.net.cn.arar.NetData.RecommendNetData;
import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.activity.AddUserDetailActivity;
import zalvotia.net.cn.arar.activity.base.InitApplication;
import zalvotia.net.cn.arar.activity.loginActivity;
import zalvotia.net.cn.arar.entity.DataInfo;
import zalvotia.net.cn.arar.entity.UserInfo;
import zalvotia.net.cn.arar.impl.AddUserInfoLinstener;
import zalvotia.net.cn.arar.impl.FAQlistener;
import zalvotia.net.cn.arar.impl.FeedListener;
import zalvotia.net.cn.arar.impl.OnLoginListener;
import zalvotia.net.cn.arar.impl.OnRegisterListener;
import zalvotia.net.cn.arar.impl.OnUploadAndDownloadListener;
import zalvotia.net.cn.arar.impl.RecommendListener;
import zalvotia.net.cn.arar.impl.TokenOutTimeListener;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与服务器的通讯。请求为表单 POST，返回 JSON：status "1" 成功，否则 code 为错误码；
 * 需要登录的请求在 token 头里带上 mytoken，token 失效时服务器返回 HTTP 401
 */
public class ConnectServer {
    /** 服务器地址的设置项，默认 Config.URL */
    public static final String SERVER_URL = "SERVER_URL";
    public static final String FAQ_LIST = "faq/list";
    public static final String FAQ_DETAIL = "faq/detail";
    public static final String FAQ_LANGUAGE = "faq/languageList";
    public static final String RECOMMEND_LIST = "recommend/list";
    public static final String RECOMMEND_WATER_OIL = "recommend/waterAndOil";
    public static final String PHOTO_UPLOAD = "photo/upload";

    /**
     * Shared by all requests; while it is null, a 401 is handled like any other network error.
     */
    private static TokenOutTimeListener tokenOutTimeListener;

    /**
     * Link between post and each public method; a JSONException thrown from onResponse is caught
     * in post and turned into onError.
     */
    interface Result {
        void onResponse(JSONObject json) throws JSONException;

        void onError();
    }

    public static void setTokenOutTimeListener(TokenOutTimeListener listener) {
        tokenOutTimeListener = listener;
    }

    public static String getUrl(Context context, String path) {
        // The path is appended directly to the stored base, e.g. base + "faq/list"; no separator
        // is inserted.
        return SPUtils.get(context, SERVER_URL, Config.URL) + path;
    }

    private static void post(final Context context, String path, final Map<String, String> params,
                             final boolean withToken, final Result result) {
        StringRequest request = new StringRequest(Request.Method.POST, getUrl(context, path),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A body that is not valid JSON throws here, is logged and is reported
                            // through result.onError.
                            result.onResponse(new JSONObject(response));
                        } catch (JSONException e) {
                            L.e("ConnectServer", e.toString());
                            result.onError();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a 401 with a registered listener calls tokenOut; the request's own onError
                // is then skipped, so its listener hears nothing.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401
                        && tokenOutTimeListener != null) {
                    tokenOutTimeListener.tokenOut();
                } else {
                    result.onError();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token saved by loginVolley under Config.TOKEN is read when Volley asks for
                // the headers, not when post is called.
                if (withToken) headers.put("token", (String) SPUtils.get(context, Config.TOKEN, ""));
                return headers;
            }
        };
        InitApplication.getInstance().addToRequestQueue(request);
    }

    private static Map<String, String> params(Object... keyValues) {
        Map<String, String> map = new HashMap<>();
        // Arguments alternate key and value and keys must be Strings; an odd count throws
        // ArrayIndexOutOfBoundsException. Null values become empty strings and others go through
        // String.valueOf, so params("type", 3) gives type=3.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1] == null ? "" : String.valueOf(keyValues[i + 1]));
        }
        return map;
    }

    private static boolean isSuccess(JSONObject json) {
        // Only the string "1" in status counts as success; a missing status fails too.
        return "1".equals(json.optString("status"));
    }

    /**
     * 登录。isEmail 为 false 时是第三方登录(type 1 微信 2 Facebook)，account 为第三方的用户 id
     */
    public static void loginVolley(final Context context, final String account, String password, String thirdId,
                                   int type, final OnLoginListener listener, boolean isEmail) {
        // Email login sends account and password; otherwise thirdId and type are sent and password
        // is not used.
        Map<String, String> map = isEmail ? params(Config.LOGIN_EMAIL, account, Config.LOGIN_PWD, password)
                : params("thirdId", thirdId, "type", type);
        post(context, isEmail ? Config.LOGIN : Config.THIRD_PARTY_LOGIN, map, false, new Result() {
            @Override
            public void onResponse(JSONObject json) {
                if (!isSuccess(json)) {
                    // The server's code is passed through as the state, falling back to
                    // LOGIN_FAILED when absent.
                    listener.onLoginState(json.optInt("code", loginActivity.LOGIN_FAILED), null, null, account);
                    return;
                }
                // The token is stored before the user is parsed, so later token-bearing calls can
                // use it.
                SPUtils.put(context, Config.TOKEN, json.optString("token"));
                UserInfo userInfo = JsonHelper.transToObject(json.optJSONObject("data").toString(), UserInfo.class);
                userInfo.setEmail(account);
                // LOGIN_SUCCESS is reported first, then exactly one of noUerInfo or hasUserInfo.
                listener.onLoginState(loginActivity.LOGIN_SUCCESS, userInfo, null, account);
                if (userInfo.getFtUserBodyInfoid() == -1) {
                    listener.noUerInfo(userInfo.getUserId(), account);
                } else {
                    // Only a complete profile is stored in the application object; the -1 branch
                    // does not call setUserInfo.
                    InitApplication.getInstance().setUserInfo(userInfo, account);
                    listener.hasUserInfo(userInfo, account);
                }
            }

            @Override
            public void onError() {
                listener.onLoginState(loginActivity.LOGIN_FAILED, null, null, account);
            }
        });
    }

    public static void registerVolley(Context context, final String email, final String password,
                                      final OnRegisterListener listener) {
        post(context, Config.REGISTER, params(Config.REG_EMAIL, email, Config.REG_PWD, password), false, new Result() {
            @Override
            public void onResponse(JSONObject json) {
                // On success the listener gets REG_SUCCESS and then onAutoLogin with the same
                // email, password and true.
                if (isSuccess(json)) {
                    listener.onRegisterState(loginActivity.REG_SUCCESS, email);
                    listener.onAutoLogin(email, password, true);
                } else {
                    listener.onRegisterState(json.optInt("code", loginActivity.REG_FAILED), email);
                }
            }

            @Override
            public void onError() {
                listener.onRegisterState(loginActivity.REG_FAILED, email);
            }
        });
    }

    /**
     * 保存用户资料，成功后本地也保存。ftUserBodyInfoid 为 -1 时服务器新建资料
     */
    public static void changUserInfo(final Context context, final String email, String nickname, int sysUserInfoid,
                                     int ftUserBodyInfoid, String photo, int sex, String birthday,
                                     final AddUserInfoLinstener listener) {
        // Sent with the token header; birthday goes as the given string and the numbers through
        // String.valueOf.
        post(context, Config.UPLOAD_USER, params("nickname", nickname, "sysUserInfoid", sysUserInfoid,
                "ftUserBodyInfoid", ftUserBodyInfoid, "photo", photo, "sex", sex, "birthday", birthday), true, new Result() {
            @Override
            public void onResponse(JSONObject json) {
                if (isSuccess(json)) {
                    UserInfo userInfo = JsonHelper.transToObject(json.optJSONObject("data").toString(), UserInfo.class);
                    userInfo.setEmail(email);
                    // The returned profile replaces the stored user under the given email; both
                    // reply branches pass the server message to the listener.
                    InitApplication.getInstance().setUserInfo(userInfo, email);
                    listener.AddUserResult(AddUserDetailActivity.ADDUSER_SUCCESS, json.optString("message"));
                } else {
                    listener.AddUserResult(AddUserDetailActivity.ADDUSER_FAILED, json.optString("message"));
                }
            }

            @Override
            public void onError() {
                listener.AddUserResult(AddUserDetailActivity.ADDUSER_FAILED, context.getString(R.string.submit_failed_tips));
            }
        });
    }

    /** 服务器支持手机的语言时，保存为 FAQ 的语言 */
    public static void getFAQLanguagelist(final Context context, final int language) {
        // An empty form is posted; the stored language changes only when some id in data equals
        // the requested one, and a reply without a data array ends in the empty onError, so
        // nothing happens.
        post(context, FAQ_LANGUAGE, params(), false, new Result() {
            @Override
            public void onResponse(JSONObject json) throws JSONException {
                JSONArray data = json.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    // A match writes the same value each time, so duplicate ids only repeat the
                    // write.
                    if (data.getJSONObject(i).getInt("id") == language) {
                        SPUtils.put(context, Config.LANGUAGE, language);
                    }
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    public static void getFAQlist(Context context, int language, final FAQlistener listener) {
        getFAQ(context, FAQ_LIST, params("languageId", language), listener, false);
    }

    public static void getFAQDetail(Context context, int id, int language, final FAQlistener listener) {
        getFAQ(context, FAQ_DETAIL, params("id", id, "languageId", language), listener, true);
    }

    private static void getFAQ(Context context, String path, Map<String, String> map, final FAQlistener listener,
                               final boolean detail) {
        post(context, path, map, false, new Result() {
            @Override
            public void onResponse(JSONObject json) {
                // The body is parsed before the status check; on success detail requests go to
                // onSuccessDeatil and list requests to onSuccess, both with the same data list.
                FAQNetData data = JsonHelper.transToObject(json.toString(), FAQNetData.class);
                if (!isSuccess(json)) {
                    listener.onfail();
                } else if (detail) {
                    listener.onSuccessDeatil(data.getData());
                } else {
                    listener.onSuccess(data.getData());
                }
            }

            @Override
            public void onError() {
                listener.onfail();
            }
        });
    }

    /** 根据水分、油分推荐 */
    public static void getRecommend(Context context, int water, int oil, RecommendListener listener) {
        // Water and oil recommendations reuse type 2, so they arrive through onSuccessRecommend.
        getRecommend(context, RECOMMEND_WATER_OIL, params("water", water, "oil", oil), 2, listener);
    }

    /** 发现页：type 1 轮播，2 横向推荐，3 纵向图文 */
    public static void getRecommendfind(Context context, int type, RecommendListener listener) {
        // The page type is both sent to the server and used to choose the callback.
        getRecommend(context, RECOMMEND_LIST, params("type", type), type, listener);
    }

    private static void getRecommend(Context context, String path, Map<String, String> map, final int type,
                                     final RecommendListener listener) {
        post(context, path, map, false, new Result() {
            @Override
            public void onResponse(JSONObject json) {
                if (!isSuccess(json)) {
                    listener.onFail();
                    return;
                }
                RecommendNetData data = JsonHelper.transToObject(json.toString(), RecommendNetData.class);
                // 1 goes to onSuccessLunbo, 2 to onSuccessRecommend, and any other value,
                // including 3, to onSuccessText.
                if (type == 1) {
                    listener.onSuccessLunbo(data.getData());
                } else if (type == 2) {
                    listener.onSuccessRecommend(data.getData());
                } else {
                    listener.onSuccessText(data.getData());
                }
            }

            @Override
            public void onError() {
                listener.onFail();
            }
        });
    }

    public static void getfeedback(Context context, String content, String contact, final FeedListener listener) {
        // Sent without the token header; the account field comes from the stored
        // Config.LOGIN_ACCOUNT.
        post(context, Config.FEEDBACK, params("content", content, "contact", contact,
                "account", SPUtils.get(context, Config.LOGIN_ACCOUNT, "")), false, new Result() {
            @Override
            public void onResponse(JSONObject json) {
                if (isSuccess(json)) listener.success();
                else listener.fail();
            }

            @Override
            public void onError() {
                listener.fail();
            }
        });
    }

    public static void uploadDataVolley(Context context, DataInfo dataInfo) {
        // Sent with the token; the outcome is only logged and no caller learns whether the upload
        // succeeded.
        post(context, Config.UPLOAD_DATA, params("createTime", dataInfo.getCreateTime(), "partType", dataInfo.getPartType(),
                "skinType", dataInfo.getSkinType(), "waterPercent", dataInfo.getWaterPercent(),
                "oilPercent", dataInfo.getOilPercent(), "mac", dataInfo.getMac()), true, new Result() {
            @Override
            public void onResponse(JSONObject json) {
                L.i("ConnectServer", "upload data " + json.optString("status"));
            }

            @Override
            public void onError() {
                L.i("ConnectServer", "upload data failed");
            }
        });
    }

    public static void downloadDataVolley(Context context, final OnUploadAndDownloadListener listener) {
        // The raw reply is passed on without a status check, so the listener must read status
        // itself.
        post(context, Config.DOWNLOAD_DATA, params(), true, new Result() {
            @Override
            public void onResponse(JSONObject json) {
                listener.onSuccess(json);
            }

            @Override
            public void onError() {
                listener.onFail();
            }
        });
    }
}
