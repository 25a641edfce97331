// Stand-in for JMessage's result callback (small working IM replacement).
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
