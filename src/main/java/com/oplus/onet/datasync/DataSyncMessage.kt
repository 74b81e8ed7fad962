/*
 * Immutable message record that crosses process boundaries as a Parcelable and is serialized by
 * Gson under the data_sync_msg_* field names. Builder collects the module id, type and payload.
 * build sets priority to -1, leaves id empty and sets encryption to false. writeToParcel and
 * Creator.createFromParcel must keep the same field order: priority byte, module id, type, id,
 * payload, then encryption.
 */
package com.oplus.onet.datasync

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DataSyncMessage private constructor(
    /**
     * 消息优先级
     */
    @field:SerializedName("data_sync_msg_priority") val priority: Byte,
    /**
     * 目标端模块id
     */
    @field:SerializedName("data_sync_msg_module") val moduleId: Int,
    /**
     * 消息类型
     */
    @field:SerializedName("data_sync_msg_type") val type: String,
    /**
     * 消息id
     */
    @field:SerializedName("data_sync_msg_id") val id: String,
    /**
     * 消息负载信息
     */
    @field:SerializedName("data_sync_msg_payload") val payload: Any,
    /**
     * 数据是否加密
     */
    @field:SerializedName("data_sync_msg_encrypt") val encryption: Boolean
) : Parcelable {

    private constructor(builder: Builder) : this(
        -1, builder.moduleId, builder.type, "", builder.payload, false
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return super.toString()
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeByte(priority)
        out.writeInt(moduleId)
        out.writeString(type)
        out.writeString(id)
        // writeValue handles only types that Parcel knows how to write, so any other payload type
        // makes writing throw.
        out.writeValue(payload)
        // Stored as the int 1 or 0; on reading, any non-zero int means true.
        out.writeInt(if (encryption) 1 else 0)
    }

    class Creator : Parcelable.Creator<DataSyncMessage> {
        /**
         * Reads fields in exactly the order writeToParcel writes them. The non-null assertions
         * match the constructor's non-null parameters.
         */
        override fun createFromParcel(parcel: Parcel): DataSyncMessage {
            return DataSyncMessage(
                parcel.readByte(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readValue(DataSyncMessage::class.java.classLoader)!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<DataSyncMessage?> {
            return arrayOfNulls(size)
        }
    }

    class Builder {

        var moduleId: Int = 0
        var type: String = ""
        var payload: Any = ""

        fun build(): DataSyncMessage = DataSyncMessage(this)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<DataSyncMessage> = Creator()

    }
}
