// Small working replacement of the JMessage IM client, backed by the in-memory server in model.IMStore.
package cn.jpush.im.android.api;

import android.content.Context;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.IMStore;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.android.api.options.RegisterOptionalUserInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

public class JMessageClient {

    /**
     * Does nothing here, so other calls work without it. JMessage needs init before any other
     * client call.
     */
    public static void init(Context context) {
    }

    public static void register(String userName, String password, RegisterOptionalUserInfo optionalUserInfo,
                                BasicCallback callback) {
        IMStore.register(userName, password, optionalUserInfo == null ? null : optionalUserInfo.getNickname(), callback);
    }

    public static void login(String userName, String password, BasicCallback callback) {
        IMStore.login(userName, password, callback);
    }

    public static void logout() {
        IMStore.logout();
    }

    public static UserInfo getMyInfo() {
        return IMStore.myInfo();
    }

    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        IMStore.updateMyInfo(field, info, callback);
    }

    public static int getAllUnReadMsgCount() {
        return IMStore.unreadTotal();
    }

    public static List<Conversation> getConversationList() {
        return IMStore.conversationList();
    }

    /**
     * appKey is ignored, because the in-memory server holds a single app. JMessage uses it to look
     * up a user of another app.
     */
    public static Conversation getSingleConversation(String userName, String appKey) {
        return IMStore.myConversation(userName, false);
    }

    public static void enterSingleConversation(String userName, String appKey) {
        IMStore.enter(userName);
    }

    public static void exitConversation() {
        IMStore.exit();
    }

    public static void sendMessage(Message message, MessageSendingOptions options) {
        IMStore.send(message, options != null && options.isNeedReadReceipt());
    }

    public static void registerEventReceiver(Object receiver) {
        IMStore.register(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        IMStore.unregister(receiver);
    }

    // Hook for the stand-in passenger: fromUser sends text to toUser through the in-memory server.
    public static Message sendAsUser(String fromUser, String toUser, String text) {
        return IMStore.sendText(fromUser, toUser, text);
    }

    // Hook for the stand-in passenger: reader reads every message sender sent it, which answers the read receipts.
    public static void readAsUser(String reader, String sender) {
        IMStore.readAll(reader, sender);
    }
}
