package app.datasync

import com.oplus.onet.datasync.DataSyncMessage

/**
 * 消息接收回调
 */
interface ModuleMessageCallback {

    /**
     * 数据同步消息处理
     *
     * @param fromDevice 消息来源设备id
     * @param message 消息内容
     */
    fun onMessage(fromDevice:String, message: DataSyncMessage)
}
