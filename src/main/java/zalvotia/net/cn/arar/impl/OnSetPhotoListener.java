/*
 * Callback contract handing a Bitmap to the implementer to set as a photo.
 */
package zalvotia.net.cn.arar.impl;

import android.graphics.Bitmap;

public interface OnSetPhotoListener {
    void setPhoto(Bitmap bitmap);
}
