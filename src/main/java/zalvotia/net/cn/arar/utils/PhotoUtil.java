/*
 * Lets the user pick a profile photo by camera or gallery and turns the result into one fixed
 * file. showChoosePICdialog launches the chosen activity with REQUEST_CAMERA or REQUEST_PIC; the
 * host activity must forward its onActivityResult to forResultACT, which writes the image and
 * reports the file path through the String overload of GetBitmap. onDestory should run when the
 * activity is destroyed so the dialog is not left showing.
 */
package zalvotia.net.cn.arar.utils;

import zalvotia.net.cn.arar.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 头像：拍照或从相册选择，结果存为 Config.LOCATION_STORAGE_CACHE + Config.PHOTO_NAME 后回调文件路径
 */
public class PhotoUtil {
    private final Activity activity;
    private final GetBitmap getBitmap;
    /**
     * Kept only so onDestory can dismiss it.
     */
    private AlertDialog dialog;

    public interface GetBitmap {
        void getBitmap(Bitmap bitmap);

        void getBitmap(String photo);

        void getBitmap(Uri uri);
    }

    public PhotoUtil(Activity activity, GetBitmap getBitmap) {
        this.activity = activity;
        this.getBitmap = getBitmap;
    }

    public void showChoosePICdialog() {
        dialog = new AlertDialog.Builder(activity)
                .setItems(new String[]{activity.getString(R.string.take_photo), activity.getString(R.string.choose_photo)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // Index 0 is the first item, take photo; any other index opens the
                                // gallery.
                                if (which == 0) {
                                    activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                                            Config.REQUEST_CAMERA);
                                } else {
                                    activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Config.REQUEST_PIC);
                                }
                            }
                        })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** 相机返回缩略图，相册返回图片地址，都写入头像文件 */
    public void forResultACT(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or an empty intent ends here without a callback.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        File file = new File(Config.LOCATION_STORAGE_CACHE + Config.PHOTO_NAME);
        try {
            file.getParentFile().mkdirs();
            // Without an output Uri the camera puts only a small thumbnail Bitmap in the "data"
            // extra, so the saved file is that thumbnail at JPEG quality 90.
            if (requestCode == Config.REQUEST_CAMERA && data.getExtras() != null) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } else if (requestCode == Config.REQUEST_PIC && data.getData() != null) {
                // The gallery image is copied byte for byte from its content Uri, overwriting the
                // previous file.
                UploadAliUtil.copy(activity.getContentResolver().openInputStream(data.getData()), new FileOutputStream(file));
            } else {
                return;
            }
        } catch (Exception e) {
            // Any failure while writing is logged and no callback is made.
            L.e("PhotoUtil", e.toString());
            return;
        }
        getBitmap.getBitmap(file.getAbsolutePath());
    }

    public void onDestory() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
