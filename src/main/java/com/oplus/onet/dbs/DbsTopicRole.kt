package com.oplus.onet.dbs

/**
 * The roles a DBS participant holds, as the Int codes DbsSession works with.
 */
object DbsTopicRole {
    /** A publisher. */
    const val PUB = 1

    /** Any subscriber: SDK and static ones together. */
    const val SUB = 2

    /** A subscriber that is an SDK client with a callback. */
    const val SDK_SUB = 3

    /** A static subscriber declared in an app's meta-data, reached by broadcast. */
    const val BROADCAST_SUB = 4
}
