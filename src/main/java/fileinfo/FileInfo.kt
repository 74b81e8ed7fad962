package fileinfo

import com.oplus.onet.dbs.ONetTopic

/**
 * A DBS file transfer: its operation id, the topic it was published on and the devices it goes
 * from and to.
 */
open class FileInfo(
    @JvmField val id: String?,
    @JvmField val topic: ONetTopic?,
    @JvmField val fromDevice: String?,
    @JvmField val toDevice: String?,
) {
    override fun toString(): String =
        "${javaClass.simpleName}(id=$id, topic=$topic, fromDevice=$fromDevice, toDevice=$toDevice)"
}
