/*
 * Lazily created singleton holding the open activities in push order; the methods that finish by
 * class loop over a snapshot, so the list can shrink during the loop.
 */
package zalvotia.net.cn.arar.activity.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的 Activity 栈
 */
public class ActivityStackManager {
    private static ActivityStackManager instance;
    private final List<Activity> activities = new ArrayList<>();

    /**
     * synchronized so two first callers cannot create two instances.
     */
    public static synchronized ActivityStackManager getScreenManager() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void popActivity(Activity activity) {
        activities.remove(activity);
    }

    /** 关闭该类的所有 Activity */
    public void removeActivity(Class<?> cls) {
        // Iterating a copy avoids ConcurrentModificationException when remove runs inside the
        // loop; only the exact class matches, not subclasses.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }

    /** 关闭 cls 以外的所有 Activity，cls 为 null 时全部关闭 */
    public void popAllActivityExceptOne(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            // equals(null) is false, so a null cls finishes every tracked activity.
            if (!activity.getClass().equals(cls)) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }
}
