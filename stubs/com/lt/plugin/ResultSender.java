// Stand-in for the host app's plug-in SDK (not served by any registry): hands plug-in replies to the
// host's callback and keeps the FileSharer that the host registers.
package com.lt.plugin;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResultSender {

    private static FileSharer fileSharer;

    private ResultSender() {
    }

    public static void send(Object result, PluginCallback callback) {
        if (callback != null) {
            callback.callback(result);
        }
    }

    public static void sendResult(Object result, PluginCallback callback) {
        send(result, callback);
    }

    /** Replies {"code": code, "message": message}; a null message is left out. */
    public static void sendResult(int code, String message, PluginCallback callback) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(result, callback);
    }

    public static void setFileSharer(FileSharer sharer) {
        fileSharer = sharer;
    }

    public static FileSharer getFileSharer() {
        return fileSharer;
    }
}
