// Stand-in for JMessage's message states (small working IM replacement).
package cn.jpush.im.android.api.enums;

public enum MessageStatus {
    created, send_going, send_success, send_fail, receive_success
}
