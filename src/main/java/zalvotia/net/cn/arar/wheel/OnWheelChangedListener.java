/*
 * WheelView calls onChanged with the old and new index after each change.
 */
package zalvotia.net.cn.arar.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
