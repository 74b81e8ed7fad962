package com.oplus.onet.account;

/**
 * The JSON payload of an account match message (data-sync module 21): the hex negotiation data,
 * the session it belongs to, and the session type (0 for an account match).
 */
public final class AccountPayload {
    private final String dataMsg;
    private final String sessionId;
    private final int type;

    public AccountPayload(String dataMsg, String sessionId) {
        this(dataMsg, sessionId, 0);
    }

    public AccountPayload(String dataMsg, String sessionId, int type) {
        this.dataMsg = dataMsg;
        this.sessionId = sessionId;
        this.type = type;
    }

    public String getDataMsg() {
        return dataMsg;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String toString() {
        return "AccountPayload{dataMsg='" + dataMsg + "', sessionId='" + sessionId + "', type=" + type + '}';
    }
}
