// Stand-in for JMessage's user profile (small working IM replacement).
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;

public class UserInfo {
    public enum Field {
        nickname
    }

    private final String userName;
    private String nickname;

    UserInfo(String userName, String nickname) {
        this.userName = userName;
        this.nickname = nickname;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void getAvatarBitmap(GetAvatarBitmapCallback callback) {
        // No avatar can be uploaded to the in-memory server, so there is never a bitmap.
        IMStore.post(() -> callback.gotResult(1, "no avatar", null));
    }
}
