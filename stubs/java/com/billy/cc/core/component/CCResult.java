// Stand-in for the CC component-call library (com.billy.cc), written for this project.
// Only the members this app uses are provided.
package com.billy.cc.core.component;

import java.util.HashMap;
import java.util.Map;

/** The outcome of a component call: success with optional data items, or an error message. */
public class CCResult {
    private final boolean success;
    private final String errorMessage;
    private final Map<String, Object> data = new HashMap<>();

    private CCResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public static CCResult success() { return new CCResult(true, null); }

    public static CCResult success(String key, Object value) {
        CCResult result = new CCResult(true, null);
        result.data.put(key, value);
        return result;
    }

    public static CCResult error(String message) { return new CCResult(false, message); }

    public boolean isSuccess() { return success; }
    public String getErrorMessage() { return errorMessage; }

    /** Returns the data item for key, or null when absent. */
    @SuppressWarnings("unchecked")
    public <T> T getDataItem(String key) {
        return (T) data.get(key);
    }

    /** Returns the data item for key, or defaultValue when absent or null. */
    public <T> T getDataItem(String key, T defaultValue) {
        T value = getDataItem(key);
        return value != null ? value : defaultValue;
    }
}
