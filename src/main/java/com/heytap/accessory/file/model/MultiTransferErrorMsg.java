/*
 * Reports one error code and message for a group transfer, together with the transaction IDs it
 * hit, carried as the JSON array "id".
 */
package com.heytap.accessory.file.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群发情况下，发生了错误信息回调
 */
public class MultiTransferErrorMsg {
    /** 可以接收0～n个传输ID，即该群发下发生错误的传输ID*/
    private int[] transactionIds;
    /** 错误代码*/
    private int errorCode;
    /** 错误描述*/
    private String errorMsg;

    /**
     * Reads the "id" array first, so a missing array fails before any field changes. For example,
     * {"id":[3,7],"errorCode":2,"errorMsg":"x"} gives transactionIds {3,7}, and an empty array
     * gives a zero-length array.
     */
    public void fromJSON(Object json) throws JSONException {
        JSONObject jsonObject = new JSONObject((String) json);
        JSONArray jsonArray = jsonObject.getJSONArray("id");
        this.errorCode = jsonObject.getInt("errorCode");
        this.errorMsg = jsonObject.getString("errorMsg");
        this.transactionIds = new int[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            this.transactionIds[i] = jsonArray.getInt(i);
        }
    }

    /**
     * Needs transactionIds set by fromJSON or the three-argument constructor. The default
     * constructor leaves it null, and the loop then throws NullPointerException.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int transId :  this.transactionIds) {
            jsonArray.put(transId);
        }
        jsonObject.put("id", jsonArray);
        jsonObject.put("errorCode", this.errorCode);
        jsonObject.put("errorMsg", this.errorMsg);
        return jsonObject;
    }

    public MultiTransferErrorMsg() {
        this.transactionIds = null;
        this.errorCode = -1;
        this.errorMsg = "";
    }

    public MultiTransferErrorMsg(int[] transId, int errorCode, String errorMsg) {
        this.transactionIds = transId;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int[] getTransactionIds() {
        return transactionIds;
    }
}
