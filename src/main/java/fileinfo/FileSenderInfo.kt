package fileinfo

import android.net.Uri
import com.oplus.onet.dbs.IDbsEventCallback
import com.oplus.onet.dbs.ONetTopic

/**
 * The sending side of a file offer to toDevice: the file's name and Uri and the publishing
 * client's callback.
 */
class FileSenderInfo(
    id: String?,
    topic: ONetTopic?,
    fromDevice: String?,
    toDevice: String?,
    val fileName: String?,
) : FileInfo(id, topic, fromDevice, toDevice) {
    var callback: IDbsEventCallback? = null

    var uri: Uri? = null
}
