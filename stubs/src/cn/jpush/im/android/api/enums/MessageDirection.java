// Stand-in for JMessage's message directions (small working IM replacement).
package cn.jpush.im.android.api.enums;

public enum MessageDirection {
    send, receive
}
