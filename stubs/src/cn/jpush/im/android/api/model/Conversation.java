// Stand-in for JMessage's single-chat conversation (small working IM replacement): one user's side of a chat.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageDirection;
import cn.jpush.im.android.api.enums.MessageStatus;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    final String owner;
    final String targetId;
    final List<Message> messages = new ArrayList<>();
    int unReadMsgCnt;
    private String extra;

    Conversation(String owner, String targetId) {
        this.owner = owner;
        this.targetId = targetId;
    }

    /**
     * appKey is ignored here as well. JMessage uses it for users of another app.
     */
    public static Conversation createSingleConversation(String userName, String appKey) {
        return IMStore.myConversation(userName, true);
    }

    public String getTargetId() {
        return targetId;
    }

    public Object getTargetInfo() {
        return IMStore.user(targetId);
    }

    public String getTitle() {
        String nickname = IMStore.user(targetId).getNickname();
        return nickname == null || nickname.isEmpty() ? targetId : nickname;
    }

    public int getUnReadMsgCnt() {
        return unReadMsgCnt;
    }

    public boolean resetUnreadCount() {
        unReadMsgCnt = 0;
        return true;
    }

    public String getExtra() {
        return extra;
    }

    public boolean updateConversationExtra(String extra) {
        this.extra = extra;
        return true;
    }

    public List<Message> getAllMessage() {
        return new ArrayList<>(messages);
    }

    public Message getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public Message createSendMessage(MessageContent content) {
        Message message = new Message(this, MessageDirection.send, content, IMStore.user(owner),
                System.currentTimeMillis(), MessageStatus.created);
        messages.add(message);
        return message;
    }
}
