/*
 * Keeps, for one package name, a registry of which participants publish or subscribe to which
 * topics, and answers role-based queries over it. Three maps keyed by participant hold topic sets:
 * publishers, SDK subscribers and static broadcast subscribers. Role codes pick the map: 1 is
 * publishers, 3 is SDK subscribers, 4 is static subscribers, and 2 is the union of the two
 * subscriber maps; role 0 raises NullPointerException wherever it is checked. notifyAvailableSub
 * matches a participant's topics against the remote subscriber topics held by DbsManager and sends
 * the result through notifyByCallback, which hands it to callbackSafely for asynchronous delivery.
 */
package com.oplus.onet.dbs

import android.os.Bundle
import android.text.TextUtils
import app.debug.AppUtils
import app.debug.DebugFormatter
import com.oplus.onet.dbs.DbsUtil.callbackSafely
import com.oplus.onet.dbs.DbsUtil.toRoleString
import participant.BroadcastParticipantInfo
import participant.ParticipantInfo
import participant.SdkParticipantInfo
import java.util.concurrent.ConcurrentHashMap

private const val TAG = "DbsSession"

/**
 * Topic: 用于dbs之间收集主题列表
 */
class DbsSession(var packageName: String) {
    // 其他物联网sdk应用、sdk使用者的sub、广播sub
    val publisherTopics: ConcurrentHashMap<ParticipantInfo, HashSet<ONetTopic>> by lazy {
        // Created on first access; keys are found by ParticipantInfo equality, which the probes in
        // getParticipantInfo rely on.
        return@lazy ConcurrentHashMap<ParticipantInfo, HashSet<ONetTopic>>()
    }
    /**
     * SDK subscribers, queried as role 3 and merged into role 2.
     */
    val sdkSubscribers: ConcurrentHashMap<ParticipantInfo, HashSet<ONetTopic>> by lazy {
        return@lazy ConcurrentHashMap<ParticipantInfo, HashSet<ONetTopic>>()
    }

    /**
     * Static broadcast subscribers, queried as role 4 and merged into role 2.
     */
    val staticSubscribers: ConcurrentHashMap<ParticipantInfo, HashSet<ONetTopic>> by lazy {
        return@lazy ConcurrentHashMap<ParticipantInfo, HashSet<ONetTopic>>()
    }

    /**
     * Returns every participant in the role-selected subscriber maps whose topic set contains
     * topic. Role 1 or an unknown role only logs an error and yields an empty list.
     */
    fun checkSubscriberExist(topic: ONetTopic, role: Int): List<ParticipantInfo> {
        AppUtils.logDebug(TAG, "checkSubscriberExist, role:${role.toRoleString()}, topic: $topic, session:$this")
        val targets: MutableList<ParticipantInfo> = mutableListOf()
        val result: Map<ParticipantInfo, HashSet<ONetTopic>> = buildMap<ParticipantInfo, HashSet<ONetTopic>> {
            // 查询对象集合不能为none
            if (role == 0) {
                throw NullPointerException()
            }
            when (role) {
                // SDK使用者或静态广播接收者
                2 -> {
                    putAll(sdkSubscribers)
                    // A participant present in both maps keeps only its static set here, because
                    // this second putAll overwrites the first.
                    putAll(staticSubscribers)
                }
                // SDK使用者
                3 -> {
                    putAll(sdkSubscribers)
                }
                // 静态广播接收者
                4 -> {
                    putAll(staticSubscribers)
                }
                else -> AppUtils.logError(TAG, "checkSubscriberExist, role error!")
            }
        }
        result.forEach {
            if (it.value.contains(topic)) {
                val pInfo = it.key
                targets.add(pInfo)
            }
        }
        AppUtils.logDebug(TAG, "checkSubscriberExist, result: $targets")
        return targets
    }

    /**
     * Role 1 scans publishers directly, roles 2 to 4 delegate to checkSubscriberExist, and any
     * other nonzero role throws NoWhenBranchMatchedException.
     */
    fun hasSubscriber(topic: ONetTopic, role: Int):Boolean {
        // role不能为none
        if (role == 0) {
            throw NullPointerException()
        }
        return when (role) {
            1 -> {
                val targets: MutableList<ParticipantInfo> = mutableListOf()
                publisherTopics.forEach {
                    if (it.value.contains(topic)) {
                        targets.add(it.key)
                    }
                }
                targets.isNotEmpty()
            }
            2, 3, 4 -> {
                checkSubscriberExist(topic, role).isNotEmpty()
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
    /**
     * Looks up keys equal to a probe built from this session's package name, the given pid and
     * customizedId, and a null callback. Roles 1 and 3 return null when pid or customizedId is
     * null, and role 2 returns null.
     */
    fun getParticipantInfo(role: Int, pid: Int?,customizedId:Int?): List<ParticipantInfo>? {
        // 查询对象构造SdkParticipantInfo
        if (role == 0) {
            throw NullPointerException()
        }
        return when (role) {
            // Pub SDK使用者
            1 -> {
                if (pid == null || customizedId==null) {
                    AppUtils.logError(TAG, "getParticipantInfo, pid/customizedId null!")
                    return null
                } else {
                    // Each key is cast to SdkParticipantInfo before comparing, so this map is
                    // expected to hold only that type.
                    publisherTopics.keys.filter {
                        val pInfo = SdkParticipantInfo(role, packageName, pid,customizedId, null)
                        (it as SdkParticipantInfo) == pInfo
                    }
                }
            }
            // Sub使用者
            2 -> null
            // SDK使用者
            3 -> {
                if (pid == null || customizedId==null) {
                    AppUtils.logError(TAG, "getParticipantInfo, pid/customizedId null!")
                    return null
                } else {
                    sdkSubscribers.keys.filter {
                        val pInfo = SdkParticipantInfo(role, packageName, pid,customizedId, null)
                        (it as SdkParticipantInfo) == pInfo
                    }
                }
            }
            // 静态广播接收者
            4 -> {
                val action: String? = null
                if (TextUtils.isEmpty(action)) {
                    AppUtils.logError(TAG, "getParticipantInfo, action null!")
                    return null
                } else {
                    staticSubscribers.keys.filter {
                        val info = it as BroadcastParticipantInfo
                        val pInfo = BroadcastParticipantInfo(pkgName = packageName, action = action!!)
                        pInfo == info
                    }
                }
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Chooses the map by the participant's own role; an unknown role throws
     * NoWhenBranchMatchedException. For role 2 the lookup runs on a temporary merged map in which
     * a static entry replaces an SDK entry with the same key.
     */
    fun getParticipantTopics(participantInfo: ParticipantInfo): HashSet<ONetTopic> {
        val map =  when (participantInfo.role) {
            1 -> {
                publisherTopics
            }
            3 -> {
                sdkSubscribers
            }
            4 -> {
                staticSubscribers
            }
            2 -> {
                mutableMapOf<ParticipantInfo, HashSet<ONetTopic>>().apply {
                    putAll(sdkSubscribers)
                    putAll(staticSubscribers)
                }
            }
            else -> {
                throw NoWhenBranchMatchedException()
            }
        }
        // A found participant gets the set stored in the map, so changes to it change this
        // session; a missing one gets a new empty set whose changes are not kept.
        return (map.get(participantInfo).apply {
            return@apply
        })?: hashSetOf<ONetTopic>()
    }

    /**
     * Builds a new set holding the union of every topic set in the role-selected maps. Example:
     * SDK subscribers {A,B} and static subscribers {B,C} give {A,B,C} for role 2. An unknown
     * nonzero role returns an empty set.
     */
    fun getTopicsByRole(role: Int): HashSet<ONetTopic> = hashSetOf<ONetTopic>().also {
        // role不能为none
        if (role == 0) {
            throw NullPointerException()
        }
        when (role) {
            // Pub
            1 -> {
                for (iPub in publisherTopics.values) {
                    it.addAll(iPub)
                }
            }
            // Sub
            2 -> {
                for (iSdk in sdkSubscribers.values) {
                    it.addAll(iSdk)
                }

                for (iStatic in staticSubscribers.values) {
                    it.addAll(iStatic)
                }
            }
            // SDK使用者
            3 -> {
                for (iSdk in sdkSubscribers.values) {
                    it.addAll(iSdk)
                }
            }
            // 静态广播接收者
            4 -> {
                for (iStatic in staticSubscribers.values) {
                    it.addAll(iStatic)
                }
            }
        }
    }

    /**
     * Tells a participant which remote subscribers want topics it also holds, as a map from topic
     * to consumer ids.
     */
    fun notifyAvailableSub(participantInfo: ParticipantInfo) {
        AppUtils.logDebug(TAG, "notifyAvailableSub, participantInfo:$participantInfo")
        // 判断主动通知消息配置是否为关闭状态
        participantInfo.extras?.let {
            val key = "notify_available_sub"
            if (it[key] == "false") {
                AppUtils.logError(TAG, "notifyAvailableSub, no need to notify")
                return
            }
        }
        val participantTopics = getParticipantTopics(participantInfo)

        // 待通知的sub-consumer和订阅列表
        val availableSubs: HashMap<ONetTopic, MutableList<String>> = hashMapOf()

        // 所有listener，一次订阅消息通知多个
        val remoteTopicMap = DbsManager.Holder.instance.getRemoteSubTopics()
        // Example: participant topics {A,B}, consumer c1 with {B,C} and c2 with {B} give
        // availableSubs {B:[c1,c2]}.
        remoteTopicMap.forEach{(consumer, remoteTopics) -> // 订阅大于发布，以发布端为粒度判断，并集
            AppUtils.logDebug(TAG, "notifyAvailableSub, remote map:[${DebugFormatter.formatString(consumer)},$remoteTopics]")
            val topicsPublisherConcerned = participantTopics intersect remoteTopics // 交集
            AppUtils.logDebug(TAG, "notifyAvailableSub, topicsPublisherConcerned: $topicsPublisherConcerned")
            topicsPublisherConcerned.forEach { topic ->
                val consumers = availableSubs[topic]
                if (consumers != null) {
                    consumers.add(consumer)
                } else {
                    availableSubs[topic] = mutableListOf(consumer)
                }
            }
        }

        AppUtils.logDebugTagged(TAG, TAG_TOPIC,"notifyAvailableSub, [$packageName] availableSubs:${
            if (availableSubs.size <= 0) {
                ""
            } else {
                val builder = StringBuilder()
                availableSubs.forEach { topic, consumers ->
                    builder.append(topic).append(':').append(consumers).append(';')
                }
                builder.toString()
            }}")
        // 待通知的sub-consumer
        val bundle = Bundle().also {
            // HashMap is Serializable, so the whole map goes in under key_sub; it is sent even
            // when empty.
            it.putSerializable("key_sub", availableSubs)
        }
        notifyByCallback(participantInfo, "state_sub_available", bundle)
    }

    /**
     * Returns false for any participant that is not an SdkParticipantInfo. Returns true otherwise,
     * even when it has no callback, and the callback runs later on another thread, so true does
     * not mean it was delivered.
     */
    fun notifyByCallback(participantInfo: ParticipantInfo, event: String?, bundle: Bundle?) :Boolean{
        AppUtils.logDebugTagged(TAG, "ONET_DBS", "notifyByCallback [$event] to ${participantInfo.packageName}")
        if (participantInfo !is SdkParticipantInfo) {
            AppUtils.logErrorTagged(TAG, "ONET_DBS", "notifyByCallback, sub type error")
            return false
        }
        participantInfo.callback?.let {
            AppUtils.logDebug(TAG, "notifyByCallback, callback ${event}")
            callbackSafely(it, event, bundle)
        }
        return true
    }
    override fun toString(): String {
        return "DbsSession(packageName='$packageName', publisherTopics=$publisherTopics, sdkSubscribers=$sdkSubscribers, staticSubscribers=$staticSubscribers)"
    }
}
