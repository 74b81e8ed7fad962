/*
 * A BiConsumer applied to pairs of onet id and destination-id list. For each pair it builds one
 * data-bus frame through the topology handler and sends it, with the outcome reported to a single
 * shared SendCallback. The payload, message type, callback and link type are fixed when the
 * consumer is created. Only the pair changes from call to call. With a positive link type it
 * chooses a data channel itself from LinkChannelManager's per-protocol channel lists. Otherwise it
 * leaves the channel choice to LinkChannelManager.sendMsgWithCallback.
 */
package com.oplus.onet.dbr;

import android.text.TextUtils;

import app.debug.AppUtils;
import app.debug.DebugFormatter;
import app.datachannel.DataChannelInfo;
import app.datachannel.DataChannelManager;
import app.datachannel.SendCallback;
import app.util3.CommonUtils;

import java.util.List;
import java.util.function.BiConsumer;

public final class SendMsgConsumer implements BiConsumer {
    public final DbrClientManager clientManager;
    public final byte[] payload;
    public final int msgType;
    public final SendCallback callback;
    public final int linkType;

    public SendMsgConsumer(DbrClientManager dbrClientManager, byte[] bArr, int i7, SendCallback sendCallback, int i8) {
        this.clientManager = dbrClientManager;
        this.payload = bArr;
        this.msgType = i7;
        this.callback = sendCallback;
        this.linkType = i8;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        String onetId = (String) obj;
        List desList = (List) obj2;
        // Each call builds a new frame, so every pair uses the next sequence number from the
        // counter for msgType.
        byte[] msg = this.clientManager.protocolManager.topologyHandler.generateMsg(this.payload, onetId, desList, this.msgType);
        String protocolId = this.clientManager.protocolManager.getAdaptiveProtocolId(onetId);
        // This failure reports the onet id with -601, because no protocol id was found.
        if (TextUtils.isEmpty(protocolId)) {
            this.callback.onFailure(onetId, -601);
        } else if (this.linkType > 0) {
            LinkChannelManager linkChannelManager = this.clientManager.linkChannelManager;
            AppUtils.logDebug("DBR_LinkChannelManager", "sendMsg, protocolId=" + DebugFormatter.formatString(protocolId) + "linkType=" + this.linkType);
            AppUtils.logDebug("DBR_LinkChannelManager",
                    "getDataChannelInfoWithLinkType: protocolId=" + DebugFormatter.formatString(protocolId) + ", linkType=" + this.linkType);
            DataChannelInfo channelInfo = null;
            // Selection example with no type match and scan weights [2, 5, 5]: start at the first
            // channel, keep the first because 2 <= 2, move to the second because 2 <= 5, then to
            // the third because 5 <= 5. Ties always move to the later channel.
            if (!TextUtils.isEmpty(protocolId) && this.linkType >= 0) {
                List channelList = linkChannelManager.channelsByProtocol.get(protocolId);
                if (channelList != null && channelList.size() > 0) {
                    // take the channel with the requested link type, else the one with the highest scan weight
                    channelInfo = (DataChannelInfo) channelList.get(0);
                    boolean matched = false;
                    for (Object item : channelList) {
                        DataChannelInfo candidate = (DataChannelInfo) item;
                        // An exact connection-type match ends the search at once, whatever its
                        // scan weight.
                        if (candidate.connectionType == this.linkType) {
                            logging.ErrorLogger.logValue("find dataChannelInfo in channelInfoHashMap with linkType=",
                                    this.linkType, "DBR_LinkChannelManager");
                            channelInfo = candidate;
                            matched = true;
                            break;
                        }
                        if (CommonUtils.getScanWeight(channelInfo) <= CommonUtils.getScanWeight(candidate)) {
                            channelInfo = candidate;
                        }
                    }
                    if (!matched) {
                        AppUtils.logDebug("DBR_LinkChannelManager", "find dataChannelInfo in channelInfoHashMap");
                    }
                } else {
                    // A missing or empty list reports -600 to LinkChannelManager here and leaves
                    // channelInfo null, so the callback also receives -600 below.
                    linkChannelManager.endWithError(protocolId, -600);
                }
            } else {
                linkChannelManager.endWithError(protocolId, -609);
            }
            if (channelInfo == null) {
                this.callback.onFailure(protocolId, -600);
            } else {
                DataChannelManager.InstanceHolder.INSTANCE.sendMessage(channelInfo, msg, this.callback);
            }
        } else {
            // A link type of 0 or less skips the selection and lets LinkChannelManager choose the
            // channel for this protocol id.
            this.clientManager.linkChannelManager.sendMsgWithCallback(protocolId, msg, this.callback);
        }
    }
}
