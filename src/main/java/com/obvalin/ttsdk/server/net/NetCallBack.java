/*
 * Receives HttpUtils request events, each keyed by the request's tag or URL.
 */
package com.obvalin.ttsdk.server.net;

import org.json.JSONObject;

public interface NetCallBack {
    public void onStart(String id);
    public void onSuccess(JSONObject response, String id) throws Exception;
    public void onFailed(String id, String status);
}
