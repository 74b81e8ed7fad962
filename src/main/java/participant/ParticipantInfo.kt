package participant

/**
 * A party in a DBS session: its role (DbsTopicRole code), the package it belongs to and extra
 * string options. Sessions are keyed by packageName.
 */
open class ParticipantInfo(
    val role: Int,
    val packageName: String,
    val extras: Map<String, String>? = null,
)
