/*
 * Pairs a connection ID with a transaction ID under the keys "connectionId" and "TransactionId".
 * toJSON and fromJSON use the same spelling, so the two must change together.
 */
package com.heytap.accessory.file.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个传输的取消请求，将取消该连接下该TransactionId所关联的文件传输
 *
 */
public class CancelFileRequest {
    private long connectionId;
    private int transactionId;
    
    /**
     * json must be a String. Keys are case-sensitive, so a lowercase "transactionId" is not found
     * and getInt throws JSONException. If "TransactionId" is missing, connectionId has already
     * been overwritten.
     */
    public void fromJSON(Object json) throws JSONException {
        JSONObject jsonobject = new JSONObject((String) json);
        this.connectionId = jsonobject.getLong("connectionId");
        this.transactionId = jsonobject.getInt("TransactionId");
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("connectionId", this.connectionId);
        jsonObject.put("TransactionId", this.transactionId);
        return jsonObject;
    }

    public CancelFileRequest() {
    }

    public CancelFileRequest(long connectionId, int transactionId) {
        this.connectionId = connectionId;
        this.transactionId = transactionId;
    }

    public long getConnectionId() {
        return connectionId;
    }

    public int getTransactionId() {
        return transactionId;
    }
}
