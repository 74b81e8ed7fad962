/*
 * Reports a finished transfer by connection ID, transaction ID, source path and destination path.
 * All four use camel-case keys that toJSON writes and fromJSON reads.
 */
package com.heytap.accessory.file.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示传输结束的回调信息模型
 */
public class TransferCompleteMsg {
    /** 连接ID*/
    private long connectionId;
    /** 传输ID*/
    private int transactionId;
    /** 源文件在设备上存放的地址*/
    private String sourcePath;
    /** 文件被转移后存放的地址*/
    private String destPath;

    /**
     * json must be a String. All four keys are required and are read in order, so a missing
     * "sourcePath" throws after both IDs have been overwritten.
     */
    public void fromJSON(Object json) throws JSONException {
        JSONObject jsonobject = new JSONObject((String) json);
        this.connectionId = jsonobject.getLong("connectionId");
        this.transactionId = jsonobject.getInt("transactionId");
        this.sourcePath = jsonobject.getString("sourcePath");
        this.destPath = jsonobject.getString("destPath");
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("connectionId", this.connectionId);
        jsonObject.put("transactionId", this.transactionId);
        jsonObject.put("sourcePath", this.sourcePath);
        jsonObject.put("destPath", this.destPath);
        return jsonObject;
    }

    /**
     * Defaults to zero IDs and empty paths, so toJSON on a fresh instance still writes all four
     * keys, and fromJSON can parse them back.
     */
    public TransferCompleteMsg() {
        this.connectionId = 0;
        this.transactionId = 0;
        this.sourcePath = "";
        this.destPath = "";
    }

    /**
     * Null paths are kept as given, and toJSON then omits those keys because org.json's put drops
     * null values.
     */
    public TransferCompleteMsg(long connectionId, int transId, String sourcePath, String destPath) {
        this.connectionId = connectionId;
        this.transactionId = transId;
        this.sourcePath = sourcePath;
        this.destPath = destPath;
    }

    /** 返回连接ID*/
    public long getConnectionId() {
        return connectionId;
    }

    public String getDestPath() {
        return destPath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public int getTransactionId() {
        return transactionId;
    }
}
