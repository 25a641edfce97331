// Stand-in for JMessage's message content base (small working IM replacement).
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

public abstract class MessageContent {
    public abstract ContentType getContentType();
}
