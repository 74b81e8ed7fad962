/*
 * Reports how far one transfer has got, keyed by connection ID and transaction ID. toJSON and
 * fromJSON share the keys "connectionId", "transactionId" and "progress".
 */
package com.heytap.accessory.file.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  表示传输进度的回调信息模型
 */
public class TransferProgress {
    /** 连接ID*/
    private long connectionId;
    /** 传输ID*/
    private int transactionId;
    /** 当前传输的进度*/
    private long progress;

    /**
     * json must be a String, and progress is read with getLong. For example,
     * {"connectionId":5,"transactionId":2,"progress":1024} gives progress 1024, and a missing key
     * throws JSONException.
     */
    public void fromJSON(Object json) throws JSONException {
        JSONObject jsonobject = new JSONObject((String) json);
        this.connectionId = jsonobject.getLong("connectionId");
        this.transactionId = jsonobject.getInt("transactionId");
        this.progress = jsonobject.getLong("progress");
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("connectionId", this.connectionId);
        jsonObject.put("transactionId", this.transactionId);
        jsonObject.put("progress", this.progress);
        return jsonObject;
    }

    /**
     * Starts both IDs at -1 and progress at 0, and toJSON on such an instance writes those values
     * unchanged.
     */
    public TransferProgress() {
        this.connectionId = -1;
        this.transactionId = -1;
        this.progress = 0;
    }

    public TransferProgress(long connectionId, int transId, long progress) {
        this.connectionId = connectionId;
        this.transactionId = transId;
        this.progress = progress;
    }

    /** 连接ID*/
    public long getConnectionId() {
        return connectionId;
    }

    /** 当前传输的进度*/
    public long getProgress() {
        return progress;
    }

    /** 传输ID*/
    public int getTransactionId() {
        return transactionId;
    }
}
