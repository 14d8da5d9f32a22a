/*
 * Handles acknowledgment payloads for one event type fixed at construction. acknowledge parses the
 * payload as JSON and, for enterprise auth, hands the token to AuthTokenHelper. For log upload, it
 * trims the content to Config.maxContentLength and posts the payload to the log upload path. Other
 * event types and objects with no keys are ignored.
 */
package net.garrimex.event;

import android.text.TextUtils;

import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.logic.auth.AuthTokenHelper;

import org.json.JSONObject;

import rt.Config;
import rt.PathConstants;

public class AckCallbackImpl implements Acknowledgment {
    private final EventType eventType;

    public AckCallbackImpl(EventType eventType) {
        this.eventType = eventType;
    }

    @Override
    public void acknowledge(String ackData) {
        JSONObject payloadData = JsonHelper.getJsonObject(ackData);
        // An object with no keys stops before dispatch.
        if (payloadData.length() <= 0) return;
        switch (eventType) {
            case ENTERPRISE_AUTH:
                onEnterpriseTokenAcknowledged(payloadData);
                return;
            case LOG_UPLOAD:
                onLogUploadAcknowledged(payloadData);
                return;
        }
    }

    private void onEnterpriseTokenAcknowledged(JSONObject payloadData) {
        String token = JsonHelper.optString(payloadData, "token");
        AuthTokenHelper.getInstance().onAuthReady(token);
    }

    private void onLogUploadAcknowledged(JSONObject payloadData) {
        String content = JsonHelper.optString(payloadData, "content");
        // Empty or missing content sends no request.
        if (TextUtils.isEmpty(content)) {
            String.format("Acknowledge data for log uploading requires a `content` property with its length no more than %s.", Config.maxContentLength);
            return;
        }
        // Longer content is cut to its first maxContentLength characters: a limit of 1000 with
        // 1500 characters keeps characters 0 to 999, and the trimmed value replaces content in the
        // posted payload.
        if (content.length() > Config.maxContentLength) {
            String.format("Acknowledge data for log uploading requires a `content` property with its length no more than %s.", Config.maxContentLength);
            JsonHelper.put(payloadData, "content", content.substring(0, Config.maxContentLength));
        }

        GarriMexRequest.getInstance().<String>requestPostByJson(PathConstants.logUpload, payloadData, new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                // On success this only defers to the base callback.
                super.onReqSuccess(result);
            }
        });
    }
}
