package fileinfo

import android.net.Uri
import com.oplus.onet.dbs.ONetTopic
import participant.ParticipantInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * The receiving side of a file offer from fromDevice. Once the local app accepts it, uri says
 * where the file goes and receivers are told of progress and completion.
 */
class FileRequestInfo(
    id: String?,
    topic: ONetTopic?,
    fromDevice: String?,
    toDevice: String?,
) : FileInfo(id, topic, fromDevice, toDevice) {
    val receivers: MutableSet<ParticipantInfo> = ConcurrentHashMap.newKeySet()

    var uri: Uri? = null
}
