/*
 * Finds packages that declare a receiver for the static-subscriber broadcast action and reads the
 * XML resource named in each package's meta-data. It then brings the topics listed there in line
 * with what the DbsManager session already holds for that package. loadStaticSubscribers drives
 * the flow: it queries receivers, turns the meta-data path into a resource name, and hands an open
 * parser to parseSubscriberXml. It then compares old and new topic sets per participant and calls
 * the remover and the static subscriber creator. parseSubscriberXml keeps the current action and
 * topic attributes across parser events until the matching end tag resets them.
 */
package com.oplus.onet.dbs

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.XmlResourceParser
import android.os.Bundle
import android.text.TextUtils
import app.debug.AppUtils
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import participant.BroadcastParticipantInfo
import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.HashSet

class SubscriberXmlReader {
    /**
     * Runs on the caller's thread with no exception handling, so a failure in getApplicationInfo,
     * resource lookup or parsing leaves this method and skips the remaining packages.
     */
    fun loadStaticSubscribers(context: Context) {
        // Gets one entry per resolved receiver, so a package with several matching receivers is
        // listed, and processed, more than once.
        val pkgList = mutableListOf<String>()
        val resultList = context.packageManager.queryBroadcastReceivers(Intent(DBS_STATIC_SUBSCRIBER_ACTION), 64)
            .apply {
                forEach { resolveInfo ->
                    resolveInfo.activityInfo.applicationInfo.packageName.also { pkgList.add(it) }
                }
            }
        AppUtils.logDebugTagged(
            TAG,
            "ONET_DBS_STATIC",
            "getStaticSubscriberPkg, pkgList: $pkgList, ResolveInfo: $resultList"
        )
        for (pkgName in pkgList) {
            AppUtils.logDebug(TAG, "getRemoteConfigFilePath() pkgName: $pkgName, metaDataKey: $SUBSCRIBER_FILE_KEY")
            val applicationInfo: ApplicationInfo =
                context.packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA)
            AppUtils.logDebug(TAG, "getRemoteConfigFilePath()  applicationInfo: $applicationInfo")
            val metaData: Bundle? = applicationInfo.metaData
            // A missing bundle or key becomes an empty string, which the check below treats as an
            // invalid path, giving an empty map and no subscriber changes.
            val metaDataResult = metaData?.getString(SUBSCRIBER_FILE_KEY) ?: ""
            AppUtils.logDebug(TAG, "getRemoteConfigFilePath() metaDataResult: $metaDataResult")
            AppUtils.logDebug(
                TAG,
                "readResXml()  pkgName: $pkgName xmlFilePath: $metaDataResult"
            )
            // Only paths starting with the /res prefix are read as XML resources; any other value
            // yields an empty result for this package.
            val result: HashMap<BroadcastParticipantInfo, HashSet<ONetTopic>> =
                if (TextUtils.isEmpty(metaDataResult) || !metaDataResult.startsWith(
                        SUBSCRIBER_SOURCE_RES_TAG
                    )
                ) {
                    AppUtils.logError(TAG, "readResXml() invalid xmlFilePath: $metaDataResult" )
                    HashMap<BroadcastParticipantInfo, HashSet<ONetTopic>>()
                } else {
                    // The name runs from after the last separator to the last dot after it (or
                    // the end), so "/res/xml/subscriber.xml" gives "subscriber".
                    val xmlName = metaDataResult.substring(
                        metaDataResult.lastIndexOf("${File.separator}") + 1,
                        metaDataResult.lastIndexOf(".").takeIf { it > metaDataResult.lastIndexOf("${File.separator}") } ?: metaDataResult.length
                    )
                    AppUtils.logDebug(TAG, "Fetching content from $SUBSCRIBER_SOURCE_RES_TAG/xml/$xmlName" )
                    context.packageManager.getResourcesForApplication(pkgName).let { resources ->
                        AppUtils.logDebug(TAG, "readResOrAssetXml: resources=$resources")
                        // getIdentifier returns 0 when the package has no xml resource of that
                        // name, and that case falls through to an empty map.
                        resources.getIdentifier(xmlName, "xml", pkgName).takeIf { it != 0 }?.let { resources.getXml(it) }
                            ?.let { resourceParser: XmlResourceParser ->
                                AppUtils.logDebug(TAG, "readResOrAssetXml: resourceParser=$resourceParser")
                                // use closes the parser after parsing, even when
                                // parseSubscriberXml throws.
                                resourceParser.use {
                                    parseSubscriberXml(pkgName, it)
                                }
                            } ?: HashMap<BroadcastParticipantInfo, HashSet<ONetTopic>>()
                    }
                }
            // Only participants found in the XML are brought up to date; a participant the session
            // holds but the XML no longer lists keeps its current topics.
            for ((info, topics) in result) {
                if (topics.isNotEmpty()) {
                    val proxy = DbsManager.Holder.instance
                    // The session is looked up by package name and cast to DbsSession; with no
                    // session, every parsed topic counts as new.
                    val oldTopics =
                        (proxy.getSessions()[pkgName] as DbsSession?)?.getParticipantTopics(info) ?: HashSet()
                    val newTopics = topics
                    AppUtils.logDebug(TAG,"loadStaticSubscriber, [$info], oldTopics: $oldTopics, newTopics: $newTopics")
                    // Set differences drive the update: old {a, b} and new {b, c} give topicsToAdd
                    // {c} and topicsToRemove {a}, and b is left as it is.
                    val topicsToAdd = newTopics subtract oldTopics
                    val topicsToRemove = oldTopics subtract newTopics
                    AppUtils.logDebugTagged(
                        TAG,
                        "ONET_DBS_STATIC",
                        "loadStaticSubscriber, topicsToAdd: $topicsToAdd, topicsToRemove: $topicsToRemove"
                    )
                    // Removals run before additions, each with an empty Bundle as arguments and a
                    // new participant built from the package, action and sticky flag.
                    if (topicsToRemove.isNotEmpty()) {
                        val action = info.action
                        val args = Bundle.EMPTY
                        val topics = topicsToRemove.toList()
                        val remover = proxy.subscribeHandler
                        AppUtils.logDebug("DbsStaticRemover", "remove")
                        if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(action)) {
                            remover.remove(BroadcastParticipantInfo(pkgName = pkgName, action = action, sticky = info.sticky), topics, args)
                        } else {
                            AppUtils.logError("DbsStaticRemover", "remove,error: checkParam")
                        }
                    }
                    if (topicsToAdd.isNotEmpty()) {
                        val action = info.action
                        val args = Bundle.EMPTY
                        val topics = topicsToAdd.toList()
                        AppUtils.logDebugTagged(
                            "DbsManager",
                            "ONET_DBS_OPERATION",
                            "createSubscriber, packageName:$pkgName, action:$action"
                        )
                        val creator = proxy.staticSubscriberCreator
                        // the package is checked first, then the action
                        val paramsValid = if (creator.checkPackageName(pkgName)) {
                            if (!TextUtils.isEmpty(action)) {
                                true
                            } else {
                                AppUtils.logError("DbsStaticSubCreator", "checkParam, action null!")
                                false
                            }
                        } else {
                            false
                        }
                        if (!paramsValid) {
                            AppUtils.logError("DbsStaticSubCreator", "createSubscriber,error: checkParam")
                        } else {
                            creator.create(BroadcastParticipantInfo(pkgName = pkgName, action = action, sticky = info.sticky), topics, args)
                        }
                    }

                }
            }
        }
    }

    /**
     * Walks the parser from its current event to END_DOCUMENT and groups topics under a key built
     * from the package, the action of the enclosing topicSubscriber and the topic's sticky value.
     * A topic is kept only when both its name and an enclosing action are non-empty, so topic
     * elements outside a topicSubscriber are dropped.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun parseSubscriberXml(
        pkgName: String,
        parser: android.content.res.XmlResourceParser
    ): HashMap<BroadcastParticipantInfo, HashSet<ONetTopic>> {
        AppUtils.logDebugTagged(
            TAG, "ONET_DBS_STATIC",
            "parseFromXmlWithParser, pkgName: $pkgName"
        )
        val result = HashMap<BroadcastParticipantInfo, HashSet<ONetTopic>>()
        var eventType = parser.eventType
        var action = ""
        var topic = ""
        // These are the per-topic defaults, and the END_TAG branch restores exactly these values,
        // so each topic element starts from priority 0, sticky true and singleDeviceSingleSub
        // true.
        var priority = 0
        var sticky = true
        var singleDeviceSingleSub = true
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // name is null for text events, which match neither branch and only advance the
            // parser.
            val name = parser.name
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    when (name) {
                        TAG_TOPIC_SUBSCRIBER -> {
                            action = parser.getAttributeValue(null, ATTR_ACTION) ?: ""
                        }

                        TAG_TOPIC -> {
                            // toInt throws NumberFormatException on a non-numeric value, which
                            // reaches the caller; toBoolean gives true only for "true" in any
                            // case, so any other value present means false.
                            priority = parser.getAttributeValue(null, ATTR_PRIORITY)?.toInt() ?: priority
                            sticky = parser.getAttributeValue(null, ATTR_STICKY)?.toBoolean() ?: sticky
                            singleDeviceSingleSub = parser.getAttributeValue(null, ATTR_SINGLE_DEVICE_SINGLE_SUB)?.toBoolean() ?: singleDeviceSingleSub
                            topic = parser.getAttributeValue(null, ATTR_TOPIC_NAME) ?: topic
                            if (!TextUtils.isEmpty(topic) && !TextUtils.isEmpty(action)) {
                                // Each lookup builds a new key from pkgName, action and sticky, so
                                // grouping relies on BroadcastParticipantInfo equality over those
                                // values; the set is created on first sight and the topic is then
                                // added to it.
                                if (result[BroadcastParticipantInfo(
                                        pkgName = pkgName,
                                        action = action,
                                        sticky = sticky
                                    )] == null
                                ) {
                                    result[BroadcastParticipantInfo(
                                        pkgName = pkgName,
                                        action = action,
                                        sticky = sticky
                                    )] = HashSet()
                                }
                                result[BroadcastParticipantInfo(
                                    pkgName = pkgName,
                                    action = action,
                                    sticky = sticky
                                )]?.add(
                                    ONetTopic(
                                        topic,
                                        priority,
                                        mapOf("single_device_single_sub" to singleDeviceSingleSub.toString())
                                    )
                                )
                            }
                        }
                    }
                }

                // Resetting on the matching end tag stops one topic's attributes from carrying
                // into the next, and clearing action when topicSubscriber ends stops later topics
                // from attaching to a closed subscriber.
                XmlPullParser.END_TAG -> {
                    if (name == TAG_TOPIC) {
                        // reset flag
                        topic = ""
                        priority = 0
                        sticky = true
                        singleDeviceSingleSub = true
                    } else if (name == TAG_TOPIC_SUBSCRIBER) {
                        action = ""
                    }
                }
            }
            eventType = parser.next()
        }
        AppUtils.logDebugTagged(
            TAG,
            "ONET_DBS_STATIC",
            "parseFromXmlWithParser, result: $result"
        )
        return result
    }

    // holds the shared reader instance
    object Holder {
        /**
         * JvmField makes instance a plain static field of Holder for Java callers, with no getter.
         */
        @JvmField
        val instance = SubscriberXmlReader()
    }

    companion object {
        private const val TAG = "DBS_SubscriberXmlReader"
        private const val SUBSCRIBER_FILE_KEY = "ONetSubscriberLocation"
        private const val DBS_STATIC_SUBSCRIBER_ACTION = "com.oplus.onet.DBS_STATIC_SUBSCRIBER"
        private const val SUBSCRIBER_SOURCE_RES_TAG = "/res"

        // tag
        private const val TAG_TOPIC_SUBSCRIBER = "topicSubscriber"
        private const val TAG_TOPIC = "topic"

        // attributes
        private const val ATTR_ACTION = "action"
        private const val ATTR_PRIORITY = "tag"
        private const val ATTR_STICKY = "runSilently"
        private const val ATTR_SINGLE_DEVICE_SINGLE_SUB = "singleDeviceSingleSub"
        private const val ATTR_TOPIC_NAME = "name"
    }
}
