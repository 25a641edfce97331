// Stand-in for JMessage's avatar callback (small working IM replacement).
package cn.jpush.im.android.api.callback;

import android.graphics.Bitmap;

public abstract class GetAvatarBitmapCallback {
    public abstract void gotResult(int responseCode, String responseMessage, Bitmap avatarBitmap);
}
