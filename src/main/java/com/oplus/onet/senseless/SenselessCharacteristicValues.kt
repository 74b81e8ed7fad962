/*
 * Holds a six-byte characteristic payload: a three-byte account hash followed by single bytes for
 * account version, device id and device type. It also carries that payload across Parcels.
 * createValues decodes raw bytes into a new instance, toByteArray encodes one back, and equality
 * and hashing both compare that encoding.
 */
package com.oplus.onet.senseless

import android.os.Parcel
import android.os.Parcelable
import java.nio.ByteBuffer

class SenselessCharacteristicValues constructor() : Parcelable {
    // 3 bytes accountHash
    // + 1 byte accountVersion + 1 byte deviceId + 1 byte deviceType
    private val length = 6

    var accountHash = ByteArray(3)
    var accountVersion: Byte? = null
    var deviceId: Byte? = null
    var deviceType: Byte? = null

    constructor(parcel: Parcel) : this() {
        accountHash = parcel.createByteArray()!!
        accountVersion = parcel.readValue(Byte::class.java.classLoader) as? Byte
        deviceId = parcel.readValue(Byte::class.java.classLoader) as? Byte
        deviceType = parcel.readValue(Byte::class.java.classLoader) as? Byte
    }

    /**
     * Reads only its argument, never this instance, and returns null for null or any size other
     * than six; bytes 0-2 fill accountHash, and bytes 3, 4 and 5 become version, id and type.
     */
    fun createValues(value: ByteArray?): SenselessCharacteristicValues? {
        if (value == null || value.size != length) {
            return null
        }

        val buffer: ByteBuffer = ByteBuffer.wrap(value)
        return SenselessCharacteristicValues().also {
            buffer.get(it.accountHash, 0, 3)
            it.accountVersion = buffer.get()
            it.deviceId = buffer.get()
            it.deviceType = buffer.get()
        }
    }

    override fun equals(other: Any?): Boolean {
        // Because comparison uses toByteArray, a null field equals a zero byte in the other
        // object.
        return other is SenselessCharacteristicValues
                && other.toByteArray().contentEquals(toByteArray())
    }

    fun toByteArray(): ByteArray {
        // accountHash must stay three bytes: a longer array overflows the buffer, and a shorter
        // one shifts the later bytes forward, leaving a zero at the end.
        return ByteBuffer.allocate(length).apply {
            put(accountHash)
            put(accountVersion ?: 0)
            put(deviceId ?: 0)
            put(deviceType ?: 0)
        }.array()
    }

    /**
     * The write order must match the Parcel constructor's read order; writeValue keeps null fields
     * null, unlike toByteArray.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByteArray(accountHash)
        dest.writeValue(accountVersion)
        dest.writeValue(deviceId)
        dest.writeValue(deviceType)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun hashCode(): Int {
        return toByteArray().contentHashCode()
    }

    companion object CREATOR : Parcelable.Creator<SenselessCharacteristicValues> {
        override fun createFromParcel(parcel: Parcel): SenselessCharacteristicValues {
            return SenselessCharacteristicValues(parcel)
        }

        override fun newArray(size: Int): Array<SenselessCharacteristicValues?> {
            return arrayOfNulls(size)
        }
    }
}
