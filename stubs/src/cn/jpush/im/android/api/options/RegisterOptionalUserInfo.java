// Stand-in for JMessage's optional sign-up fields (small working IM replacement).
package cn.jpush.im.android.api.options;

public class RegisterOptionalUserInfo {
    private String nickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
