// In-memory state of the IM server replacement behind JMessageClient: accounts, conversations, messages, receipts.
package cn.jpush.im.android.api.model;

import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageDirection;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.MessageReceiptStatusChangeEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.api.BasicCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class IMStore {
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, UserInfo> users = new HashMap<>();
    private static final Map<String, Map<String, Conversation>> conversations = new HashMap<>();
    private static final Map<Long, Message> sentByServerId = new HashMap<>();
    private static final Map<String, List<Message>> offline = new HashMap<>();
    private static final List<Object> receivers = new ArrayList<>();
    private static long nextServerMessageId = 1;
    // The user logged in on this device and the single conversation it has entered.
    private static String me;
    private static String entered;

    private IMStore() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void answer(BasicCallback callback, int code, String message) {
        if (callback != null) post(() -> callback.gotResult(code, message));
    }

    static UserInfo user(String userName) {
        return users.computeIfAbsent(userName, name -> new UserInfo(name, null));
    }

    public static void register(String userName, String password, String nickname, BasicCallback callback) {
        // Only null or empty names and passwords are refused here. JMessage also limits their
        // length and the characters allowed.
        if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
            answer(callback, 898030, "invalid user name or password");
        } else if (passwords.get(userName) != null) {
            answer(callback, 898001, "user exist");
        } else {
            passwords.put(userName, password);
            if (nickname != null) user(userName).setNickname(nickname);
            answer(callback, 0, "Success");
        }
    }

    public static void login(String userName, String password, BasicCallback callback) {
        if (userName == null || !passwords.containsKey(userName)) {
            answer(callback, 801003, "user not exist");
            return;
        }
        if (password == null || !password.equals(passwords.get(userName))) {
            answer(callback, 801004, "invalid password");
            return;
        }
        me = userName;
        entered = null;
        answer(callback, 0, "Success");
        List<Message> pending = offline.remove(userName);
        if (pending == null) return;
        Map<Conversation, List<Message>> byConversation = new LinkedHashMap<>();
        for (Message message : pending) {
            byConversation.computeIfAbsent(message.conversation, c -> new ArrayList<>()).add(message);
        }
        for (List<Message> list : byConversation.values()) {
            dispatch(new OfflineMessageEvent(list));
        }
    }

    public static void logout() {
        me = null;
        entered = null;
    }

    public static UserInfo myInfo() {
        return me == null ? null : new UserInfo(me, user(me).getNickname());
    }

    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        if (me == null) {
            answer(callback, 871300, "not logged in");
            return;
        }
        if (field == UserInfo.Field.nickname) user(me).setNickname(info.getNickname());
        answer(callback, 0, "Success");
    }

    private static Conversation conversation(String owner, String target, boolean create) {
        Map<String, Conversation> own = conversations.computeIfAbsent(owner, o -> new LinkedHashMap<>());
        Conversation conversation = own.get(target);
        if (conversation == null && create) {
            conversation = new Conversation(owner, target);
            own.put(target, conversation);
        }
        return conversation;
    }

    public static Conversation myConversation(String target, boolean create) {
        return me == null || target == null ? null : conversation(me, target, create);
    }

    public static List<Conversation> conversationList() {
        List<Conversation> list = new ArrayList<>();
        if (me == null) return list;
        list.addAll(conversations.computeIfAbsent(me, o -> new LinkedHashMap<>()).values());
        list.sort((a, b) -> Long.compare(latestTime(b), latestTime(a)));
        return list;
    }

    private static long latestTime(Conversation conversation) {
        Message latest = conversation.getLatestMessage();
        return latest == null ? 0 : latest.createTime;
    }

    public static int unreadTotal() {
        int total = 0;
        for (Conversation conversation : conversationList()) total += conversation.unReadMsgCnt;
        return total;
    }

    public static void enter(String target) {
        entered = target;
    }

    public static void exit() {
        entered = null;
    }

    public static void send(Message message, boolean needReadReceipt) {
        message.needReadReceipt = needReadReceipt;
        if (me == null || !me.equals(message.conversation.owner)) {
            message.status = MessageStatus.send_fail;
            post(() -> complete(message, 871300, "not logged in"));
            return;
        }
        message.status = MessageStatus.send_going;
        post(() -> deliver(message));
    }

    /**
     * Delivery happens in memory one main-thread turn after send, with no network. The target
     * counts as online only when it is the user logged in on this device, unlike JMessage, where
     * users on other devices are online too.
     */
    private static void deliver(Message message) {
        String from = message.conversation.owner;
        String to = message.conversation.targetId;
        if (!passwords.containsKey(to)) {
            message.status = MessageStatus.send_fail;
            complete(message, 899002, "user not exist");
            return;
        }
        long serverId = nextServerMessageId++;
        message.serverMessageId = serverId;
        message.status = MessageStatus.send_success;
        message.unreceiptCnt = 1;
        sentByServerId.put(serverId, message);

        Conversation inbox = conversation(to, from, true);
        Message received = new Message(inbox, MessageDirection.receive, message.content, user(from),
                message.createTime, MessageStatus.receive_success);
        received.serverMessageId = serverId;
        inbox.messages.add(received);
        boolean online = to.equals(me);
        if (!(online && from.equals(entered))) inbox.unReadMsgCnt++;
        if (online) {
            dispatch(new MessageEvent(received));
        } else {
            offline.computeIfAbsent(to, u -> new ArrayList<>()).add(received);
        }
        complete(message, 0, "Success");
    }

    // A completion callback answers one send: it is dropped once called, so a resend sets its own.
    private static void complete(Message message, int code, String description) {
        BasicCallback callback = message.sendCompleteCallback;
        message.sendCompleteCallback = null;
        if (callback != null) callback.gotResult(code, description);
    }

    public static Message sendText(String fromUser, String toUser, String text) {
        passwords.putIfAbsent(fromUser, null);
        Message message = conversation(fromUser, toUser, true).createSendMessage(new TextContent(text));
        message.status = MessageStatus.send_going;
        deliver(message);
        return message;
    }

    public static void readAll(String reader, String sender) {
        Conversation conversation = conversation(reader, sender, false);
        if (conversation == null) return;
        for (Message message : conversation.messages) {
            if (message.direct == MessageDirection.receive && !message.haveRead) markRead(message);
        }
    }

    static void markRead(Message received) {
        received.haveRead = true;
        Message sent = sentByServerId.get(received.serverMessageId);
        if (sent == null || !sent.needReadReceipt || sent.unreceiptCnt == 0) return;
        sent.unreceiptCnt = 0;
        if (sent.conversation.owner.equals(me)) {
            dispatch(new MessageReceiptStatusChangeEvent(Collections.singletonList(
                    new MessageReceiptStatusChangeEvent.MessageReceiptMeta(sent.serverMessageId, 0))));
        }
    }

    public static void register(Object receiver) {
        if (!receivers.contains(receiver)) receivers.add(receiver);
    }

    public static void unregister(Object receiver) {
        receivers.remove(receiver);
    }

    // Calls each registered receiver's public onEvent/onEventMainThread(X) for the event's type, on the main thread.
    private static void dispatch(Object event) {
        // Both onEvent and onEventMainThread are invoked on the main thread here. In JMessage,
        // onEvent runs on a background thread and only onEventMainThread runs on the main one.
        post(() -> {
            for (Object receiver : new ArrayList<>(receivers)) {
                if (!receivers.contains(receiver)) continue;
                for (Method method : receiver.getClass().getMethods()) {
                    String name = method.getName();
                    if ((name.equals("onEvent") || name.equals("onEventMainThread"))
                            && method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(event)) {
                        try {
                            method.invoke(receiver, event);
                        } catch (InvocationTargetException e) {
                            Throwable cause = e.getCause();
                            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                            if (cause instanceof Error) throw (Error) cause;
                            throw new RuntimeException(cause);
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        });
    }
}
