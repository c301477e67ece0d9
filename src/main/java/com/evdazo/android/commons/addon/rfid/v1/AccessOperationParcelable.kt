/*
 * Carries one access operation across processes as a Parcelable: a type, memory bank, byte count
 * and offset, plus optional write data and password, with PaperParcel-generated code doing the
 * parcel writing and reading.
 */
package com.evdazo.android.commons.addon.rfid.v1

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import paperparcel.PaperParcel

@PaperParcel
data class AccessOperationParcelable(
    val type: Int,
    val memoryBank: Int,
    val byteCount: Int,
    val byteOffset: Int,
    val writeData: String?,
    val password: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelAccessOperationParcelable.writeToParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR = PaperParcelAccessOperationParcelable.CREATOR
    }
}
