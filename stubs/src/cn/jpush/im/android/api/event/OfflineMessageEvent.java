// Stand-in for JMessage's offline-messages event, one per conversation at login (small working IM replacement).
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

import java.util.List;

public class OfflineMessageEvent {
    private final List<Message> offlineMessageList;

    public OfflineMessageEvent(List<Message> offlineMessageList) {
        this.offlineMessageList = offlineMessageList;
    }

    public List<Message> getOfflineMessageList() {
        return offlineMessageList;
    }
}
