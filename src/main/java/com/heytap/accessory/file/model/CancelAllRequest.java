/*
 * Wraps one agent ID as the JSON key "AgentId". toJSON writes it and fromJSON reads it back.
 */
package com.heytap.accessory.file.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群发传输的取消请求，将取消该群发下所有文件传输
 *
 */
public class CancelAllRequest {
    private String agentId;
    
    /**
     * json must be a String or the cast throws. A missing "AgentId" throws JSONException.
     */
    public void fromJSON(Object json) throws JSONException {
        JSONObject jsonObject = new JSONObject((String) json);
        this.agentId = jsonObject.getString("AgentId");
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("AgentId", this.agentId);
        return jsonObject;
    }

    /**
     * agentId stays null, so toJSON writes no "AgentId" key, because org.json's put drops null
     * values.
     */
    public CancelAllRequest() {
    }

    public CancelAllRequest(String agentId) {
        this.agentId = agentId;
    }

    /** 获取代理ID*/
    public String getAgentId() {
        return agentId;
    }
}
