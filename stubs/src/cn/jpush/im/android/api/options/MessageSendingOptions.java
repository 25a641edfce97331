// Stand-in for JMessage's send options (small working IM replacement).
package cn.jpush.im.android.api.options;

public class MessageSendingOptions {
    private boolean needReadReceipt;

    public boolean isNeedReadReceipt() {
        return needReadReceipt;
    }

    public void setNeedReadReceipt(boolean needReadReceipt) {
        this.needReadReceipt = needReadReceipt;
    }
}
