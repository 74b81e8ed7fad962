/*
 * Reports a failed transfer by connection ID, transaction ID, error code and message. toJSON and
 * fromJSON use the same four keys, so a written object parses back to equal fields.
 */
package com.heytap.accessory.file.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 传输过程中发生错误时的回调信息模型
 */
public class TransferErrorMsg {
    /** 连接ID*/
    private long connectionId;
    /** 发生错误时的传输ID*/
    private int transactionId;
    /** 具体的错误代码*/
    private int errorCode;
    /** 具体的错误描述信息*/
    private String errorMsg;

    /**
     * json must be a String. The keys are read in order, and a missing one throws JSONException
     * after the earlier fields are set.
     */
    public void fromJSON(Object json) throws JSONException {
        JSONObject jsonobject = new JSONObject((String) json);
        this.connectionId = jsonobject.getLong("connectionId");
        this.transactionId = jsonobject.getInt("transactionId");
        this.errorCode = jsonobject.getInt("errorCode");
        this.errorMsg = jsonobject.getString("errorMsg");
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("connectionId", this.connectionId);
        jsonObject.put("transactionId", this.transactionId);
        jsonObject.put("errorCode", this.errorCode);
        jsonObject.put("errorMsg", this.errorMsg);
        return jsonObject;
    }

    /**
     * Starts every number at -1 and the message empty, so toJSON on a default instance still
     * writes all four keys.
     */
    public TransferErrorMsg() {
        this.connectionId = -1;
        this.transactionId = -1;
        this.errorCode = -1;
        this.errorMsg = "";
    }
    
    /**
     * Arguments are not checked, and a null errorMsg makes toJSON leave out "errorMsg".
     */
    public TransferErrorMsg(long connectionId, int transId, int errorCode, String errorMsg) {
        this.connectionId = connectionId;
        this.transactionId = transId;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public long getConnectionId() {
        return connectionId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getTransactionId() {
        return transactionId;
    }
}
