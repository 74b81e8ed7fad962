/*
 * Coordinates topic-based publish/subscribe and file transfer between local apps and remote peers
 * reached through the DBR client. Four concurrent maps hold the shared state: local app sessions
 * keyed by package name, the topics each remote peer publishes or subscribes keyed by peer id, and
 * pending file transfers keyed by file id. Both the SDK-facing entry points and the callbacks from
 * the data receiver read and write these maps. init must run first: it links the data receiver to
 * the DBR client, registers dataListener, listens for package changes and loads static subscribers
 * on a background thread. Incoming messages are dispatched by type in processMsgReceived. A file
 * transfer is a handshake: the offer is recorded and shown to local subscribers, receiveFile
 * answers the sender, and the sender then streams the file and reports progress and result to its
 * callback.
 */
package com.oplus.onet.dbs

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.oplus.onet.dbr.DbrClientManager
import com.oplus.onet.dbr.ProtocolListener
import app.codec.AppContext
import dbs.create.PublisherCreator
import dbs.create.SdkSubscriberCreator
import dbs.create.StaticSubscriberCreator
import app.datachannel.SendCallback
import app.dbs.DbsCallback
import app.dbs.DbsDataReceiver
import dbs.sender.DbsSender
import app.debug.AppUtils
import app.debug.DebugFormatter
import fileinfo.FileInfo
import fileinfo.FileRequestInfo
import fileinfo.FileSenderInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import participant.BroadcastParticipantInfo
import participant.ParticipantInfo
import participant.SdkParticipantInfo
import app.dbs2.FilePublisher
import app.dbs2.MsgPublisher
import topichandler.PublishHandler
import java.util.concurrent.ConcurrentHashMap

/**
 * Used as one shared instance through Holder.instance, so every client and every DBR callback
 * works on the same session, remote-topic and file maps.
 */
internal class DbsManager {

    // The delegated properties' own getters are renamed, so they do not clash with getSessions(),
    // getRemotePubTopics() and getFileRequestMap() below.
    @get:JvmName("sessionsLazy")
    private val sessions by lazy { ConcurrentHashMap<String, DbsSession>() }

    /**
     * Maps a remote peer id to the set of topics that peer publishes. updateRemoteTopics replaces
     * the whole set, and a peer's entry is dropped when it disconnects or reports no topics.
     */
    @get:JvmName("remotePubTopicsLazy")
    private val remotePubTopics by lazy { ConcurrentHashMap<String, HashSet<ONetTopic>>() }

    /**
     * Same shape as remotePubTopics, but for the topics remote peers subscribe to. Only changes to
     * this map lead to notifyAvailableSub calls on local publishers.
     */
    private val subRemoteTopics by lazy { ConcurrentHashMap<String, HashSet<ONetTopic>>() }

    /**
     * Declared var, so the DBR client can be swapped after construction. Every send, receive and
     * local id lookup uses whichever instance is set when the call runs.
     */
    var dbrClientManager: DbrClientManager = DbrClientManager.InstanceHolder.instance

    /**
     * After init, the receiver's own listener is hooked to the DBR client and it forwards events
     * to dataListener below.
     */
    private val dataReceiver = DbsDataReceiver.instance

    /**
     * Shared sender used for topic sync, file responses and every other outgoing DbsMessage;
     * outcomes are reported to sendMessageCallback.
     */
    val sender = DbsSender.InstanceHolder.SENDER

    /**
     * Maps a file id to its transfer state. A FileRequestInfo marks an incoming offer and a
     * FileSenderInfo marks an outgoing file. Readers cast with as?, so a missing entry or the
     * wrong subtype yields null and the handler does nothing. Completion removes the entry.
     */
    @get:JvmName("fileRequestMapLazy")
    private val fileRequestMap by lazy { ConcurrentHashMap<String, FileInfo>() }

    /**
     * Runs on the main dispatcher with a SupervisorJob, so one failing child job does not cancel
     * the scope. init moves its XML load onto the IO dispatcher.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Builds local publishers in createPublisher; the subscriber variant below builds SDK
     * subscribers in createSubscriber.
     */
    private val publisherCreator by lazy { PublisherCreator() }

    private val subscriberCreator by lazy { SdkSubscriberCreator() }

    val staticSubscriberCreator by lazy { StaticSubscriberCreator() }

    /**
     * Adds topics to an existing client under the role it is given: PUB from addPublisherTopics,
     * SDK_SUB from addSubscriberTopics.
     */
    private val publishHandler by lazy { PublishHandler() }

    val subscribeHandler by lazy { PublishHandler() }

    /**
     * Handles outgoing publish() calls of type msg_normal_topic_data; fileMessageHandler below
     * handles type msg_file.
     */
    private val normalTopicHandler by lazy { MsgPublisher() }

    private val fileMessageHandler by lazy { FilePublisher() }

    /**
     * Set only at the end of init, so a second init call logs and returns without registering
     * callbacks or receivers again.
     */
    private var initialized = false

    /**
     * Receives DBR events through the data receiver. It covers the receiving side of file
     * transfers, peer connect and disconnect, and incoming messages.
     */
    private val dataListener: DbsCallback = object : DbsCallback {
        override fun onFileProgressChanged(fileId: String, progress: Int) {
            AppUtils.logDebugTagged(
                "DbsManager",
                "ONET_DBS_FILE",
                "onFileProgressChanged, fileId: $fileId, progress: $progress, fileRequestMap: $fileRequestMap"
            )
            // Only incoming offers (FileRequestInfo) have receivers. The set is filled by
            // receiveFile when a local app accepts, so progress reaches only subscribers that
            // accepted.
            val fileRequestInfo = fileRequestMap[fileId] as? FileRequestInfo
            AppUtils.logDebug("DbsManager", "onFileProgressChanged, inside")
            fileRequestInfo?.receivers?.forEach {
                // A new Bundle is built per receiver, so each callback gets its own copy of the
                // progress and file id.
                val bundle = Bundle()
                bundle.putInt("file_bundle_key_progress", progress)
                bundle.putString("file_bundle_key_file_id", fileId)

                val subInfo = it as SdkParticipantInfo
                val callback = subInfo.callback

                callback?.let {
                    AppUtils.logDebugTagged("DbsManager", "ONET_DBS_FILE", "onFileProgressChanged, callback progress to $subInfo")
                    it.onEventChange("file_state_progress", bundle)
                }
            }
        }

        // Reports the final result of an incoming file to every receiver, then forgets the
        // transfer.
        override fun onFileTransferCompleted(fileId: String, uri: Uri, resultCode: Int) {
            AppUtils.logDebugTagged(
                "DbsManager",
                "ONET_DBS_FILE",
                "onFileTransferCompleted, fileId: $fileId, fileRequestMap: $fileRequestMap, resultCode:$resultCode"
            )
            val fileRequestInfo = fileRequestMap[fileId] as? FileRequestInfo
            AppUtils.logDebug("DbsManager", "onFileTransferCompleted, inside")
            // One bundle is shared by all receivers and cleared before each. For example, with two
            // receivers and resultCode 5, each receives only the file id plus
            // file_bundle_key_error=5.
            val bundle = Bundle()

            fileRequestInfo?.receivers?.forEach {
                bundle.clear()
                bundle.putString("file_bundle_key_file_id", fileId)

                val subInfo = it as? SdkParticipantInfo
                val callback = subInfo?.callback

                callback?.let {
                    // 0 is success, 9 is cancel, anything else is an error code
                    when (resultCode) {
                        0 -> {
                            it.onEventChange(
                                "file_state_success",
                                bundle
                            )
                        }

                        9 -> {
                            it.onEventChange(
                                "file_state_cancel",
                                bundle
                            )
                        }

                        else -> {
                            AppUtils.logErrorTagged("DbsManager", "ONET_DBS_FILE", "onFileTransferCompleted, error")
                            bundle.putInt("file_bundle_key_error", resultCode)
                            it.onEventChange(
                                "file_state_error",
                                bundle
                            )
                        }
                    }
                }
            }

            // Removed whether or not an entry or receivers existed. Later progress or completion
            // events for this id find nothing and notify no one.
            fileRequestMap.remove(fileId)
            AppUtils.logDebug("DbsManager", "onFileTransferCompleted, fileInfoMap: $fileRequestMap")
        }

        // The sender has started a transfer. Receiving starts only if receiveFile stored a uri,
        // which happens only when a local app accepted. Otherwise the event is dropped.
        override fun onFileTransferRequested(fileId: String, fileName: String?) {
            AppUtils.logDebugTagged(
                "DbsManager",
                "ONET_DBS_FILE",
                "onFileTransferRequested, fileId: $fileId, fileRequestMap: $fileRequestMap"
            )
            val fileRequestInfo = fileRequestMap[fileId] as? FileRequestInfo
            fileRequestInfo?.uri?.let {
                AppUtils.logDebugTagged(
                    "DbsManager",
                    "ONET_DBS_FILE",
                    "onFileTransferRequested, find request, start receive!, uri: ${it.path}"
                )
                dbrClientManager.receiveFile(fileId, it)
            }
        }

        // Pushes the full local topic table to the newly connected peers, so they can update their
        // remote maps through their own handleTopicSync.
        override fun onDeviceConnected(devices: MutableList<String>?) {
            AppUtils.logDebugTagged(
                "DbsManager",
                "ONET_DBS_TOPIC",
                "onDeviceConnected, current connected dv:${DebugFormatter.formatList(devices)}reachableDvds: ${
                    DebugFormatter.formatList(dbrClientManager.getAllPeerOnetIds())
                }"
            )
            // With no local sessions there are no topics to announce, so nothing is sent.
            if (sessions.isEmpty()) {
                return
            }
            // A null device list becomes an empty target list.
            val targetPeers = devices.orEmpty().toList()
            sender.send(
                targetPeers,
                DbsUtil.broadcastLocalTopic(sessions, dbrClientManager.localOnetId),
                sendMessageCallback
            )
        }

        // Clears both remote topic sets of each disconnected peer. Clearing the SUB set can notify
        // local publishers whose topics that peer subscribed to. Null ids are skipped.
        override fun onDeviceDisconnected(devices: MutableList<String>?) {
            AppUtils.logDebugTagged(
                "DbsManager",
                "ONET_DBS_TOPIC",
                "onDeviceDisconnected, current disconnected dv: ${
                    DebugFormatter.formatList(devices)
                }reachableDvds: ${DebugFormatter.formatList(dbrClientManager.getAllPeerOnetIds())}"
            )
            devices.orEmpty().filterNotNull().forEach {
                updateRemoteTopics(DbsTopicRole.SUB, it, emptySet())
                updateRemoteTopics(DbsTopicRole.PUB, it, emptySet())
            }
            DbsUtil.dumpTopics()
        }

        // Delegates to processMsgReceived, which also fills in a missing fromDevice from onetId.
        override fun onMessageReceived(onetId: String, message: DbsMessage) {
            AppUtils.logDebugTagged(
                "DbsManager",
                "ONET_DBS_MSG",
                "onMessageReceived, device: ${DebugFormatter.formatString(onetId)}"
            )
            processMsgReceived(onetId, message)
        }

        // DBR errors are only logged; no state is changed and no client is told.
        override fun onError(device: String, code: Int) {
            AppUtils.logDebug("DbsManager", "onError:[$device, $code]")
        }
    }

    /**
     * Shared by all sends in this class. Success and failure are only logged, with no retry or
     * client callback.
     */
    private val sendMessageCallback = object : SendCallback {
        override fun onSuccess() {
            AppUtils.logDebugTagged("DbsManager", "ONET_DBS_MSG", "senMsg, onSuccess")
        }

        override fun onFailure(errorMsg: String?, errorCode: Int) {
            AppUtils.logDebugTagged("DbsManager", "ONET_DBS_MSG", "senMsg, onFailed")
        }
    }

    object Holder {

        @JvmField
        val instance = DbsManager()
    }

    /**
     * Must run before any message or device event can reach dataListener, since the data receiver
     * is only wired to the DBR client here.
     */
    fun init() {
        if (initialized) {
            AppUtils.logInfo("DbsManager", "DbsManager is already initialized")
            return
        }
        AppUtils.logDebug("DbsManager", "init")
        // initialize the data receiver: hook its own listener to the DBR client
        AppUtils.logDebug("DbsDataReceiver", "init")
        // The receiver's listener is registered with the DBR client first, then dataListener is
        // registered with the receiver, forming the chain DBR client, DbsDataReceiver,
        // dataListener.
        dbrClientManager.registerDbrEventCallback(dataReceiver.listener)
        dataReceiver.registerCallback(dataListener)
        // Guarded by its own flag, so the package receiver is registered at most once.
        if (!appReceiverRegistered) {
            AppUtils.logDebug("DbsManager", "registerAppChangeReceiver")
            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
            // Package broadcasts carry a package: data URI. Without this scheme the filter would
            // not match them.
            intentFilter.addDataScheme("package")
            AppContext.getContext().registerReceiver(appChangeReceiver, intentFilter)
            appReceiverRegistered = true
        }
        // Runs on the IO dispatcher, so init returns before static subscribers are loaded; code
        // called right after init may not see them yet.
        coroutineScope.launch(Dispatchers.IO) {
            SubscriberXmlReader.Holder.instance.loadStaticSubscribers(AppContext.getContext())
        }
        initialized = true
    }

    fun getLocalOnetId(): String = dbrClientManager.localOnetId

    /**
     * Returns the live map, not a copy. Callers such as handleNormalTopicData callers and DbsUtil
     * act on the same sessions.
     */
    fun getSessions(): ConcurrentHashMap<String, DbsSession> {
        return sessions
    }

    /**
     * Builds a package name to topic-set map for one role, with one entry per session even when
     * its set is empty.
     */
    fun getSessionInfos(role: Int): HashMap<String, HashSet<ONetTopic>> {
        val sessionMap = HashMap<String, HashSet<ONetTopic>>()
        for (session in getSessions().values) {
            sessionMap[session.packageName] = session.getTopicsByRole(role)
        }
        return sessionMap
    }

    fun getRemotePubTopics(): ConcurrentHashMap<String, HashSet<ONetTopic>> {
        return remotePubTopics
    }

    fun getRemoteSubTopics(): ConcurrentHashMap<String, HashSet<ONetTopic>> {
        return subRemoteTopics
    }

    fun getFileRequestMap(): ConcurrentHashMap<String, FileInfo> {
        return fileRequestMap
    }

    /**
     * Handles a local app's answer to a file offer. Example: options with
     * options_key_is_receive=true and a uri add the caller's SDK subscribers as receivers, store
     * the uri, and send payload "true" back to the offering peer.
     */
    fun receiveFile(pid: Int, fileId: String, options: Bundle) {
        // Defaults to 0 when the caller does not set a customized id.
        val customizedId = options.getInt("options_key_customized_id", 0)
        val isReceive = options.getBoolean("options_key_is_receive", false)
        val uri = options.getParcelable<Uri>("options_key_file_uri")
        AppUtils.logDebugTagged(
            "DbsManager",
            "ONET_DBS_OPERATION",
            "receiveFile, pid:$pid, fileId:$fileId, isReceive:$isReceive, uri:$uri"
        )
        // Accepting needs a target uri to write to; declining does not.
        if (isReceive && uri == null) {
            AppUtils.logError("DbsManager", "receiveFile,uri null!")
            return
        }
        // Only incoming offers are answered. An unknown id or an outgoing FileSenderInfo entry
        // makes this a no-op.
        val fileRequestInfo = fileRequestMap[fileId] as? FileRequestInfo
        fileRequestInfo?.let {
            // This return leaves receiveFile itself, because let is inline.
            if (it.fromDevice == null) {
                AppUtils.logError("DbsManager", "receiveFile: senderOnetId null!")
                return
            }

            // On accept, the matching subscribers join the receiver set used by dataListener for
            // progress and completion. The stored uri is what lets onFileTransferRequested start
            // receiving.
            if (isReceive) {
                val receiverSet = fileRequestInfo.receivers
                // The session is found through the caller's package name derived from its pid. A
                // missing session or no matching subscribers adds no receivers, but the response
                // is still sent.
                val packageName = DbsUtil.getPackageNameByPid(AppContext.getContext(), pid)
                val session = sessions[packageName]
                val subscribers = session?.getParticipantInfo(DbsTopicRole.SDK_SUB, pid, customizedId)
                subscribers?.let {
                    AppUtils.logDebug("DbsManager", "receiveFile: subscribers add to notifier: $it")
                    receiverSet.addAll(it)
                }
                fileRequestInfo.uri = uri
            }

            // The payload is isReceive as the string "true" or "false", which the sender's
            // handleFileResponse compares with "true".
            val builder = DbsMessage.Builder()
            builder.type = "msg_file_transfer_response"
            builder.operationId = fileId
            builder.fromDevice = dbrClientManager.localOnetId
            builder.topic = fileRequestInfo.topic
            builder.payload = isReceive.toString()
            val fileResponseMsg = builder.build()
            AppUtils.logDebug(
                "DbsManager",
                "receiveFile, response to: ${fileRequestInfo.fromDevice}, isReceive: $isReceive, msg: $fileResponseMsg"
            )
            // The answer goes only to the peer that made the offer.
            sender.send(listOf(it.fromDevice), fileResponseMsg, sendMessageCallback)
        }
    }

    /**
     * Receiving side of a file offer. The offer is stored with an empty receiver set under its
     * operation id, replacing any entry with the same id. Then every SDK subscriber of the topic,
     * in every session, gets file_state_request.
     */
    private fun handleFileRequest(senderOnetId: String, dbsMsg: DbsMessage) {
        // check whether a local subscriber exists for the topic
        // the file request is saved so that the receiver can fetch the file later
        AppUtils.logDebug("DbsManager", "handleFileRequest, sessions: $sessions")
        fileRequestMap[dbsMsg.operationId] = FileRequestInfo(
            dbsMsg.operationId,
            dbsMsg.topic,
            senderOnetId,
            dbrClientManager.localOnetId
        )
        val bundle = Bundle()
        // The request payload carries the file name shown to subscribers.
        bundle.putString("file_bundle_key_name", dbsMsg.payload as String)
        bundle.putString("file_bundle_key_file_id", dbsMsg.operationId)

        // The extra is passed on only when it is a String.
        val extraFile = dbsMsg.extra?.get("options_key_file_extra")
        if (extraFile != null && extraFile is String) {
            bundle.putString("options_key_file_extra", extraFile)
        }

        for (session in sessions.values) {
            val sdkSubscriberList =
                session.checkSubscriberExist(dbsMsg.topic!!, DbsTopicRole.SDK_SUB)
            if (sdkSubscriberList.isEmpty()) {
                AppUtils.logDebug(
                    "DbsManager",
                    "handleFileRequest, localSdkSubscriberMap not find topic: ${dbsMsg.topic}"
                )
            } else {
                for (sdkSub in sdkSubscriberList) {
                    AppUtils.logDebugTagged(
                        "DbsManager",
                        "ONET_DBS_FILE",
                        "handleFileRequest, callback to $sdkSub"
                    )
                    session.notifyByCallback(sdkSub, "file_state_request", bundle)
                }
            }
        }
    }

    /**
     * Sending side, on the peer's answer to our offer. The sender's callback first gets
     * file_state_response with the raw answer. The file is streamed only when the answer is
     * exactly "true".
     */
    private fun handleFileResponse(remoteOnetId: String?, dbsMsg: DbsMessage) {
        AppUtils.logDebugTagged(
            "DbsManager",
            "ONET_DBS_FILE",
            "handleFileResponse, remoteOnetId: $remoteOnetId, dbsMsg: $dbsMsg"
        )
        val bundle = Bundle()
        bundle.putString("file_bundle_key_response", (dbsMsg.payload as? String))
        bundle.putString("file_bundle_key_file_id", dbsMsg.operationId)
        // Only outgoing transfers (FileSenderInfo) are handled; with no such entry, nothing is
        // reported.
        val fileInfo = fileRequestMap[dbsMsg.operationId] as? FileSenderInfo
        if (fileInfo == null) {
            return
        }
        bundle.putString("file_bundle_key_name", fileInfo.fileName)
        fileInfo.callback?.onEventChange("file_state_response", bundle)
        // TextUtils.equals accepts null, so a null, "false" or any other payload stops here
        // without sending.
        if (!TextUtils.equals(dbsMsg.payload as? String, "true")) {
            AppUtils.logErrorTagged("DbsManager", "ONET_DBS_FILE", "handleFileResponse, response result: false")
            return
        }
        AppUtils.logDebugTagged(
            "DbsManager",
            "ONET_DBS_FILE",
            "handleFileResponse, sendFile, FileSenderInfo: $fileInfo"
        )
        // The listener reuses the bundle captured above, clearing it before each event.
        dbrClientManager.sendFile(remoteOnetId, dbsMsg.operationId, fileInfo.uri, object : ProtocolListener {
            // Values arriving here are relayed to the sender's callback as file_state_progress for
            // this operation id.
            override fun onError(fileId: String?, progress: Int) {
                AppUtils.logDebugTagged(
                    "DbsManager",
                    "ONET_DBS_FILE",
                    "onFileProgressChanged: fileId: $fileId, progress: $progress, FileSenderInfo: $fileInfo"
                )
                // Clearing drops the response and file name keys left from the file_state_response
                // event.
                bundle.clear()
                bundle.putInt("file_bundle_key_progress", progress)
                bundle.putString("file_bundle_key_file_id", dbsMsg.operationId)
                fileInfo.callback?.onEventChange("file_state_progress", bundle)
            }

            // The final result uses the same codes as the receiving side: 0 means success, 9 means
            // cancel, and any other code means error with the code attached. The transfer entry is
            // then removed.
            override fun onData(fileId: String?, data: Uri?, resultCode: Int) {
                AppUtils.logDebugTagged(
                    "DbsManager",
                    "ONET_DBS_FILE",
                    "onFileTransferCompleted: fileId: $fileId, uri: $data, resultCode:$resultCode, FileSenderInfo: $fileInfo"
                )
                bundle.clear()
                bundle.putString("file_bundle_key_file_id", dbsMsg.operationId)
                when (resultCode) {
                    0 -> {
                        fileInfo.callback?.onEventChange(
                            "file_state_success",
                            bundle
                        )
                    }

                    9 -> {
                        fileInfo.callback?.onEventChange(
                            "file_state_cancel",
                            bundle
                        )
                    }

                    else -> {
                        bundle.putInt("file_bundle_key_error", resultCode)
                        fileInfo.callback?.onEventChange(
                            "file_state_error",
                            bundle
                        )
                    }
                }
                (getFileRequestMap() as MutableMap<String?, FileInfo>).remove(fileId)
                AppUtils.logDebugTagged(
                    "DbsManager",
                    "ONET_DBS_FILE",
                    "onFileTransferCompleted,clear. fileInfoMap: ${getFileRequestMap()}"
                )
            }

        })

    }

    /**
     * Delivers one topic message to the given sessions. In each session, SDK subscribers get
     * callbacks; broadcast subscribers are used only when that session has no SDK subscriber.
     * Example: a session with 1 SDK and 2 broadcast subscribers gets 1 callback and no broadcasts;
     * one with 0 SDK and 2 broadcast subscribers gets 2 broadcasts.
     */
    fun handleNormalTopicData(msg: DbsMessage, sessionsToProcess: Map<String, DbsSession>) {
        AppUtils.logDebugTagged(
            "DbsManager",
            "ONET_DBS_MSG",
            "handleNormalTopicData, sessions[${sessionsToProcess.size}]: $sessionsToProcess"
        )
        // Without a topic no subscriber can match, so the message is dropped.
        if (msg.topic == null) {
            AppUtils.logErrorTagged("DbsManager", "ONET_DBS_MSG", "handleNormalTopicData, topic null!")
            return
        }
        for (session in sessionsToProcess.values) {
            val sdkSubscriberList =
                session.checkSubscriberExist(msg.topic!!, DbsTopicRole.SDK_SUB)
            val broadcastSubscriberList =
                session.checkSubscriberExist(msg.topic!!, DbsTopicRole.BROADCAST_SUB)
            if (sdkSubscriberList.isEmpty() && broadcastSubscriberList.isEmpty()) {
                AppUtils.logDebug(
                    "DbsManager",
                    "handleNormalTopicData, session[${session.packageName}] not find topic: ${msg.topic}"
                )
            } else {
                // Reset per session, so one session's SDK subscribers do not block broadcast
                // delivery in another.
                var isConsumedBySdkSub = false
                for (sdkSub in sdkSubscriberList) {
                    isConsumedBySdkSub = true
                    session.notifyByCallback(
                        sdkSub,
                        "state_msg_received",
                        DbsUtil.buildBundleFromMessage(msg)
                    )
                }

                AppUtils.logDebug(
                    "DbsManager",
                    "handleNormalTopicData,isConsumedBySdkSub: $isConsumedBySdkSub"
                )

                if (!isConsumedBySdkSub) { // fall back to the broadcast subscribers
                    for (broadcastSub in broadcastSubscriberList) {
                        // A new bundle is built per broadcast, so no intent shares extras with
                        // another.
                        val bundle = DbsUtil.buildBundleFromMessage(msg)
                        AppUtils.logDebugTagged(
                            "DbsSession",
                            "ONET_DBS",
                            "notifyByBroadcast  [state_msg_received]  to ${broadcastSub.packageName}"
                        )
                        // Entries of any other participant type are skipped.
                        if (broadcastSub !is BroadcastParticipantInfo) {
                            AppUtils.logErrorTagged("DbsSession", "ONET_DBS", "notifyByBroadcast, sub type error")
                            continue
                        }
                        // Both action and package are required. setPackage limits the broadcast to
                        // that one package.
                        if (!TextUtils.isEmpty(broadcastSub.action) && !TextUtils.isEmpty(broadcastSub.packageName)) {
                            val intent = Intent()
                            intent.setPackage(broadcastSub.packageName)
                            intent.action = broadcastSub.action
                            intent.putExtra("key_broadcast_event", "state_msg_received")
                            intent.putExtra("key_broadcast_bundle", bundle)
                            AppContext.getContext().sendBroadcast(intent)
                        } else {
                            AppUtils.logErrorTagged("DbsSession", "ONET_DBS", "notifyByBroadcast, sub info error")
                        }
                    }
                }
            }
        }
    }

    /**
     * removePublisher: takes the topics away from the calling client's publisher (PublishHandler
     * is the remover).
     */
    fun addPublisherTopics(pid: Int, topics: List<ONetTopic>, options: Bundle, callback: IDbsEventCallback) {
        // Adds the topics to the caller's publishing side by passing the PUB role to
        // publishHandler.
        publishHandler.addTopics(pid, topics, DbsTopicRole.PUB, options, callback)
    }

    /**
     * removeSubscriber: takes the topics away from the calling client's SDK subscriber; the role
     * passed to publishHandler is what selects the subscriptions rather than the publications.
     */
    fun addSubscriberTopics(pid: Int, topics: List<ONetTopic>, options: Bundle, callback: IDbsEventCallback) {
        // Same handler as addPublisherTopics; the SDK_SUB role is what makes these subscriptions.
        publishHandler.addTopics(pid, topics, DbsTopicRole.SDK_SUB, options, callback)
    }

    /**
     * Resolves the caller's package from its pid and rejects the request through
     * notifyCallerInvalid when none is found. Otherwise it builds a PUB participant and hands it
     * to publisherCreator.
     */
    @Throws(RemoteException::class)
    fun createPublisher(pid: Int, topics: List<ONetTopic>, options: Bundle, callback: IDbsEventCallback) {
        AppUtils.logDebugTagged("DbsManager", "ONET_DBS_OPERATION", "createPublisher, pid:$pid, topics:$topics")
        publisherCreator.run {
            val packageName = DbsUtil.getPackageNameByPid(AppContext.getContext(), pid)
            if (TextUtils.isEmpty(packageName)) {
                notifyCallerInvalid(topics, callback, "createPublisher")
            } else {
                // getInt without a default gives 0 when the key is missing.
                val customizedId = options.getInt("options_key_customized_id")
                val notifyAvailableSub =
                    options.getBoolean("notify_available_sub", true)
                // Stored as the string "true" or "false" in the participant's extra data; it
                // defaults to "true" when the option is absent.
                val extraData = mutableMapOf("notify_available_sub" to notifyAvailableSub.toString())
                val sdkParticipantInfo = SdkParticipantInfo(DbsTopicRole.PUB,
                    packageName, pid, customizedId, callback,
                    extraData)

                create(sdkParticipantInfo, topics, options)
            }
        }
    }

    /**
     * Same flow as createPublisher, but the package is validated with checkPackageName and the
     * participant has the SDK_SUB role with no extra data.
     */
    @Throws(RemoteException::class)
    fun createSubscriber(pid: Int, topics: List<ONetTopic>, options: Bundle, callback: IDbsEventCallback) {
        AppUtils.logDebugTagged("DbsManager", "ONET_DBS_OPERATION", "createSubscriber, pid:$pid, topics:$topics")
        subscriberCreator.run {
            val packageName = DbsUtil.getPackageNameByPid(AppContext.getContext(), pid)
            if (!checkPackageName(packageName)) {
                notifyCallerInvalid(topics, callback, "createSubscriber")
            } else {
                val customizedId = options.getInt("options_key_customized_id")
                val sdkParticipantInfo = SdkParticipantInfo(DbsTopicRole.SDK_SUB,
                    packageName, pid, customizedId, callback)

                create(sdkParticipantInfo, topics, options)
            }
        }
    }

    /**
     * Routes a local publish by message type. Any other type is reported to the caller as
     * operation_result_event with the topic marked error_param.
     */
    @Throws(RemoteException::class)
    fun publish(pid: Int, message: DbsMessage, options: Bundle, callback: IDbsEventCallback) {
        AppUtils.logDebugTagged("DbsManager", "ONET_DBS_OPERATION", "publish, pid:$pid, message:$message")
        when (message.type) {
            "msg_normal_topic_data" -> normalTopicHandler.publish(pid, message, options, callback)
            "msg_file" -> fileMessageHandler.publish(pid, message, options, callback)
            else -> {
                AppUtils.logError("DbsManager", "publish, msg type error")
                val bundle = Bundle()
                bundle.putString("operation_key_result", "error")
                val topicsError = hashMapOf(message.topic!! to "error_param")
                bundle.putSerializable("operation_key_topics_error", topicsError)
                callback.onEventChange("operation_result_event", bundle)
            }
        }
    }

    /**
     * Entry point for every message from a peer. It fills a missing fromDevice from the transport
     * sender, then dispatches by type. JsonSyntaxException, for example from a bad topic-sync
     * payload, and IllegalStateException are logged and swallowed.
     */
    private fun processMsgReceived(senderOnetId: String, dbsMsg: DbsMessage) {
        try {
            if (dbsMsg.type == null) {
                AppUtils.logError("DbsManager", "processMsgReceived, msg type null, return!")
                return
            }
            // Handlers such as handleNormalTopicData see the message's fromDevice, so it is set
            // from the transport sender when absent.
            if (TextUtils.isEmpty(dbsMsg.fromDevice)) {
                dbsMsg.fromDevice = senderOnetId
            }
            when (dbsMsg.type) {
                "msg_file_transfer_request" -> handleFileRequest(senderOnetId, dbsMsg)
                "msg_file_transfer_response" -> handleFileResponse(senderOnetId, dbsMsg)
                "msg_normal_topic_data" -> handleNormalTopicData(dbsMsg, sessions)
                "msg_topic_sync" -> handleTopicSync(senderOnetId, dbsMsg)
                else -> AppUtils.logError("DbsManager", "handleMsgReceived,unknown type!")
            }
        } catch (e: JsonSyntaxException) {
            AppUtils.logErrorThrowable(
                "DbsManager",
                "processMsgReceived, exception! ",
                e
            )
        } catch (e: IllegalStateException) {
            AppUtils.logErrorThrowable(
                "DbsManager",
                "processMsgReceived, exception! ",
                e
            )
        }
    }

    /**
     * Replaces a peer's whole remote topic state from a JSON map with keys "pub" and "sub". The
     * TypeToken keeps the generic Map<String, Set<ONetTopic>> type for Gson. Example: {"pub":[A]}
     * with no "sub" sets PUB to {A} and removes the peer's SUB entry.
     */
    private fun handleTopicSync(senderOnetId: String?, dbsMsg: DbsMessage) {
        val gson = Gson()
        val type = object : TypeToken<Map<String, Set<ONetTopic>>>() {}.type
        val remoteTopics = gson.fromJson<Map<String, Set<ONetTopic>>>(
            dbsMsg.payload.toString(),
            type
        )
        AppUtils.logDebugTagged(
            "DbsManager",
            "ONET_DBS_TOPIC",
            "handleTopicSync, remote topic: $remoteTopics"
        )
        // Without a sender id no map can be keyed, so nothing is updated, but the topic dump still
        // runs.
        if (senderOnetId != null) {
            // A missing or empty list is treated as an empty set, which clears that peer's entry
            // in updateRemoteTopics.
            if (!remoteTopics["pub"].isNullOrEmpty()) {
                updateRemoteTopics(DbsTopicRole.PUB, senderOnetId, remoteTopics["pub"]!!)
            } else {
                updateRemoteTopics(DbsTopicRole.PUB, senderOnetId, emptySet())
            }

            if (!remoteTopics["sub"].isNullOrEmpty()) {
                updateRemoteTopics(DbsTopicRole.SUB, senderOnetId, remoteTopics["sub"]!!)
            } else {
                updateRemoteTopics(DbsTopicRole.SUB, senderOnetId, emptySet())
            }

        }
        DbsUtil.dumpTopics()
    }

    /**
     * Tracks registration of appChangeReceiver separately from initialized.
     */
    private var appReceiverRegistered = false

    /**
     * Reloads static subscribers whenever a package is added or removed. This reload runs in
     * onReceive, on the thread that delivers the broadcast, unlike init's IO-dispatcher load.
     */
    private val appChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == null || intent.data == null) {
                AppUtils.logDebug("DbsManager", "onReceive: invalid argument!")
                return
            }
            val action = intent.action
            // The package name comes from the package: data URI and is only logged; the reload
            // covers all packages.
            val packageName = intent.data!!.schemeSpecificPart
            if (action == Intent.ACTION_PACKAGE_ADDED || action == Intent.ACTION_PACKAGE_REMOVED) {
                AppUtils.logDebug(
                    "DbsManager",
                    "onReceive(), action=$action, packageName=$packageName"
                )
                SubscriberXmlReader.Holder.instance.loadStaticSubscribers(AppContext.getContext())
            }
        }
    }

    /**
     * Replaces one peer's topic set for a role and works out what changed. Example: old {A,B} and
     * new {B,C} give added {C} and removed {A}; the map stores {B,C}. For SUB, each session's
     * publishers of A or C are then notified.
     */
    private fun updateRemoteTopics(
        role: Int,
        remoteOnetId: String,
        newTopics: Set<ONetTopic>
    ) {
        AppUtils.logDebug(
            "DbsManager",
            "updateRemoteTopics, role:$role, remoteOnetId:${DebugFormatter.formatString(remoteOnetId)}"
        )
        // Roles other than PUB and SUB have no remote map, so the call returns without change.
        val remoteTopics = when (role) {
            DbsTopicRole.PUB -> {
                getRemotePubTopics()
            }

            DbsTopicRole.SUB -> {
                getRemoteSubTopics()
            }

            else -> {
                null
            }
        } ?: return

        val oldTopics: Set<ONetTopic>? = remoteTopics[remoteOnetId]
        // With no previous entry, every new topic counts as added.
        val addedTopics = oldTopics?.let { newTopics.minus(it) } ?: newTopics
        val removedTopics = oldTopics?.minus(newTopics).orEmpty()
        AppUtils.logDebug("DbsManager", "updateRemoteTopics, oldTopics:$oldTopics, newTopics:$newTopics")
        // An identical set causes no write and no notification.
        if (addedTopics.isEmpty() && removedTopics.isEmpty()) {
            AppUtils.logDebug("DbsManager", "updateRemoteTopics, no diff, return!")
            return
        }
        // An empty set removes the key, so the maps hold only peers that have at least one topic.
        if (newTopics.isNotEmpty()) {
            remoteTopics[remoteOnetId] = HashSet(newTopics)
        } else {
            remoteTopics.remove(remoteOnetId)
        }
        // Remote publisher changes are only stored; local code is told only about remote
        // subscribers.
        if (role == DbsTopicRole.PUB) {
            AppUtils.logDebug(
                "DbsManager",
                "updateRemoteTopics, remote publisher change, no need to callback, return!"
            )
            return
        }

        for (session in sessions.values) {
            AppUtils.logDebug("DbsManager", "updateRemoteTopics, session: $session")
            // Both added and removed topics count, so a publisher hears both when a remote
            // subscriber appears and when it leaves.
            val topics = addedTopics + removedTopics
            val publishers = mutableListOf<ParticipantInfo>()
            for ((participantInfo, publishTopics) in session.publisherTopics) {
                if (publishTopics.intersect(topics).isNotEmpty()) {
                    publishers.add(participantInfo)
                }
            }
            if (publishers.isEmpty()) {
                AppUtils.logDebug("DbsManager", "updateRemoteTopics, no publishers to notify in ${session.packageName}")
                continue
            }
            // Each matching publisher is notified once per call, even when several of its topics
            // changed.
            for (publisher in publishers) {
                session.notifyAvailableSub(publisher)
            }
        }
    }

}
