package zalvotia.net.cn.arar.fragment;

import android.support.v4.app.Fragment;

/**
 * 社区页(主界面只保留了字段)
 */
public class IprettyCommunityFragment extends Fragment {
}
