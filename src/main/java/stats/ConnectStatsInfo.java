package stats;

/**
 * One connect statistics record, appended as text to the "onet_connect_info" preferences by
 * ConnectStatsTask, which fills in scenesType, checkFirst, startTime and unavailableFlag.
 */
public final class ConnectStatsInfo {
    public int errorCode;
    public int deviceType;
    public int connectionType;
    public int channelType;
    /** 2 for a disconnect request, 1 for a connect. */
    public int requestType;
    public int connectType;
    public long costTime;
    public String clientName;
    public int flags;
    public int scenesType;
    public int checkFirst;
    public long startTime;
    public int unavailableFlag;

    public ConnectStatsInfo(int errorCode, int deviceType, int connectionType, int channelType, int requestType,
            int connectType, long costTime, String clientName) {
        this.errorCode = errorCode;
        this.deviceType = deviceType;
        this.connectionType = connectionType;
        this.channelType = channelType;
        this.requestType = requestType;
        this.connectType = connectType;
        this.costTime = costTime;
        this.clientName = clientName;
    }

    /** A disconnect record: the cost is filled in from the stored connect start. */
    public ConnectStatsInfo(int deviceType, int connectionType, int flags) {
        this.deviceType = deviceType;
        this.connectionType = connectionType;
        this.flags = flags;
        this.requestType = 2;
    }

    @Override
    public String toString() {
        return "{errorCode=" + errorCode + ",deviceType=" + deviceType + ",connectionType=" + connectionType
                + ",channelType=" + channelType + ",requestType=" + requestType + ",connectType=" + connectType
                + ",costTime=" + costTime + ",clientName=" + clientName + ",flags=" + flags + ",scenesType=" + scenesType
                + ",checkFirst=" + checkFirst + ",startTime=" + startTime + ",unavailableFlag=" + unavailableFlag + "}";
    }
}
