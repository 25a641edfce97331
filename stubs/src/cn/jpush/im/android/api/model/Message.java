// Stand-in for JMessage's message (small working IM replacement): one side's copy of a message.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirection;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.api.BasicCallback;

public class Message {
    final Conversation conversation;
    final MessageDirection direct;
    final MessageContent content;
    final UserInfo fromUser;
    final long createTime;
    Long serverMessageId;
    MessageStatus status;
    int unreceiptCnt;
    boolean haveRead;
    boolean needReadReceipt;
    BasicCallback sendCompleteCallback;

    Message(Conversation conversation, MessageDirection direct, MessageContent content, UserInfo fromUser,
            long createTime, MessageStatus status) {
        this.conversation = conversation;
        this.direct = direct;
        this.content = content;
        this.fromUser = fromUser;
        this.createTime = createTime;
        this.status = status;
    }

    public MessageContent getContent() {
        return content;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public MessageDirection getDirect() {
        return direct;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public long getCreateTime() {
        return createTime;
    }

    public Long getServerMessageId() {
        return serverMessageId;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public int getUnreceiptCnt() {
        return unreceiptCnt;
    }

    public void setUnreceiptCnt(int unreceiptCnt) {
        this.unreceiptCnt = unreceiptCnt;
    }

    public boolean haveRead() {
        return haveRead;
    }

    public void setHaveRead(BasicCallback callback) {
        if (direct != MessageDirection.receive) {
            IMStore.answer(callback, 871201, "only received messages can be marked read");
            return;
        }
        IMStore.markRead(this);
        IMStore.answer(callback, 0, "Success");
    }

    public boolean isSendCompleteCallbackExists() {
        return sendCompleteCallback != null;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        sendCompleteCallback = callback;
    }
}
