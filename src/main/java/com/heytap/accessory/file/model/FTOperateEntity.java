/*
 * Pairs an integer operation code with a nested JSONObject of parameters, under the keys "OpCode"
 * and "Parameters".
 */
package com.heytap.accessory.file.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FTOperateEntity {
    private int opCode;
    private JSONObject params;

    /**
     * "Parameters" must be a JSON object, not a string that holds one, or getJSONObject throws
     * JSONException.
     */
    public void fromJSON(String json) throws JSONException {
        JSONObject jsonobject = new JSONObject(json);
        this.opCode = jsonobject.getInt("OpCode");
        this.params = jsonobject.getJSONObject("Parameters");
    }

    /**
     * With params null, org.json's put drops the "Parameters" key, and fromJSON then throws on
     * this output.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("OpCode", this.opCode);
        jsonObject.put("Parameters", this.params);
        return jsonObject;
    }

    public FTOperateEntity() {
    }

    public FTOperateEntity(int opCode, JSONObject params) {
        this.opCode = opCode;
        this.params = params;
    }

    public int getOpCode() {
        return opCode;
    }

    public JSONObject getParams() {
        return params;
    }
}
