package zalvotia.net.cn.arar.impl;

import android.graphics.Bitmap;

public interface OnSetPhotoListener {
    /**
     * The photo is passed as a decoded Bitmap, not a path or URI.
     */
    void setPhoto(Bitmap bitmap);
}
