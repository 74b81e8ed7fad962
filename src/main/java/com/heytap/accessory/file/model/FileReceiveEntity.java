/*
 * Answers an incoming file transfer with the connection ID, transaction ID, target path, file URI
 * and an accept flag. Both constructors are private, so instances come only from buildEntity,
 * buildRejectEntity or buildEntityFromJson. The first two build the reply directly, and the last
 * parses it through fromJSON. toJSON and fromJSON map transId to the key "id" and fileUri to
 * "fileuri".
 */
package com.heytap.accessory.file.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FileReceiveEntity {
    /** 传入的连接ID，作为标识连接的唯一标记*/
    private long connectionId;
    /** 传入的唯一的ID，作为标识传输文件的唯一标准*/
    private int transId;
    /** 接收文件的路径信息*/
    private String path;
    /** 接收文件的一个抽象路径*/
    private String fileUri;
    /** 表示用户是否接收该文件*/
    private boolean accepted;
    
    /**
     * json must be a String and all five keys are required. A missing key throws JSONException
     * after the fields read before it have already been set.
     */
    public void fromJSON(Object json) throws JSONException {
        JSONObject jsonObject = new JSONObject((String) json);
        this.transId = jsonObject.getInt("id");
        this.path = jsonObject.getString("path");
        this.fileUri = jsonObject.getString("fileuri");
        this.accepted = jsonObject.getBoolean("accepted");
        this.connectionId = jsonObject.getLong("connectionId");
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", this.transId);
        jsonObject.put("path", this.path);
        jsonObject.put("fileuri", this.fileUri);
        jsonObject.put("accepted", this.accepted);
        jsonObject.put("connectionId", this.connectionId);
        return jsonObject;
    }

    /**
     * Gives outside code a way to parse without a public constructor. The JSONException from
     * fromJSON passes straight through.
     */
    public static FileReceiveEntity buildEntityFromJson(String jsonData) throws JSONException {
        FileReceiveEntity data = new FileReceiveEntity();
        data.fromJSON(jsonData);
        return data;
    }

    private FileReceiveEntity() {
    }

    private FileReceiveEntity(long connectionId, int transId, String path, String fileUri, boolean accepted) {
        this.connectionId = connectionId;
        this.transId = transId;
        this.path = path;
        this.accepted = accepted;
        this.fileUri = fileUri;
    }

    /** 构造一个对该传输请求的应答实例*/
    public static FileReceiveEntity buildEntity(long connectionId, int tid, String path, String fileUri, boolean accept){
        return new FileReceiveEntity(connectionId, tid, path, fileUri, accept);
    }

    /** 构造一个拒绝该传输请求的实例*/
    public static FileReceiveEntity buildRejectEntity(long connectionId, int tid){
        // Empty strings rather than null keep "path" and "fileuri" in the toJSON output.
        // org.json's put drops null values, and fromJSON's getString would then throw.
        return buildEntity(connectionId, tid, "", "", false);
    }

    public long getConnectionId() {
        return connectionId;
    }

    public String getFileUri() {
        return fileUri;
    }

    public String getPath() {
        return path;
    }

    public int getTransId() {
        return transId;
    }

    /**
     * @return true 表示接受该文件
     */
    public boolean isAccept() {
        return accepted;
    }
}
