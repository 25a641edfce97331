// Stand-in for JMessage's custom key-value content (small working IM replacement).
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

import java.util.HashMap;
import java.util.Map;

/**
 * Always null here, as only booleans can be set. JMessage returns stored strings.
 */
public class CustomContent extends MessageContent {
    private final Map<String, Object> values = new HashMap<>();

    public void setBooleanValue(String key, Boolean value) {
        values.put(key, value);
    }

    public Boolean getBooleanValue(String key) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public String getStringValue(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.custom;
    }
}
