// Stand-in for JMessage's content types (small working IM replacement).
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, custom
}
