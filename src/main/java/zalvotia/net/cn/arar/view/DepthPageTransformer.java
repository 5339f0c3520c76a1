/*
 * Sets the alpha, offset and scale of each ViewPager page from its position relative to the
 * current page.
 */
package zalvotia.net.cn.arar.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页动画：左边的页面正常滑出，右边的页面由小变大、由淡变浓地出现
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0);
        } else if (position <= 0) {
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else {
            page.setAlpha(1 - position);
            // At position 0.5 the alpha is 0.5, the offset of minus half the width cancels the
            // slide, and the scale is 0.75 + 0.25 × 0.5 = 0.875.
            page.setTranslationX(page.getWidth() * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
