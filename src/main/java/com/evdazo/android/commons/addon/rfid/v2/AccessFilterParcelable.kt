/*
 * Describes a filter built from up to two patterns, A and B, each given as a memory bank, a bit
 * offset, pattern bytes and mask bytes, joined by a PatternOperator. It crosses process boundaries
 * as a Parcelable, with writing and reading delegated to PaperParcel-generated code. Because the
 * data class holds ByteArrays, equals and hashCode are written out by hand so that arrays compare
 * by content. toString prints arrays as hex and omits pattern B when memoryBankB is null.
 */
package com.evdazo.android.commons.addon.rfid.v2

import android.os.Parcel
import android.os.Parcelable
import java.util.Arrays
import kotlin.jvm.JvmField
import paperparcel.PaperParcel

@PaperParcel
data class AccessFilterParcelable(
    val patternOperator: PatternOperator,
    val memoryBankA: Int?,
    val bitOffsetA: Int?,
    val binaryPatternA: ByteArray?,
    val binaryMaskA: ByteArray?,
    val memoryBankB: Int?,
    val bitOffsetB: Int?,
    val binaryPatternB: ByteArray?,
    val binaryMaskB: ByteArray?
) : Parcelable {
    enum class PatternOperator {
        A,
        A_AND_B,
        NOT_A_AND_B,
        NOT_A_AND_NOT_B,
        A_AND_NOT_B
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelAccessFilterParcelable.writeToParcel(this, dest, flags)
    }

    // Byte arrays are printed as hex, one "%02X" per byte
    override fun toString(): String = "AccessFilterParcelable:\n" +
            "Operator: $patternOperator \n" +
            "Pattern A (bank: $memoryBankA, bit offset: $bitOffsetA, " +
            "mask: ${binaryMaskA?.joinToString("") { String.format("%02X", it) }}, " +
            "pattern: ${binaryPatternA?.joinToString("") { String.format("%02X", it) }})\n" +
            (if (memoryBankB != null)
                "Pattern B (bank: $memoryBankB, bit offset: $bitOffsetB, " +
                        "mask: ${binaryMaskB?.joinToString("") { String.format("%02X", it) }}, " +
                        "pattern: ${binaryPatternB?.joinToString("") { String.format("%02X", it) }})"
            else
                "")

    /**
     * Two filters built from separate but equal byte arrays count as equal here, whereas a data
     * class's generated equals would compare the arrays by reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AccessFilterParcelable

        if (patternOperator != other.patternOperator) return false
        if (memoryBankA != other.memoryBankA) return false
        if (bitOffsetA != other.bitOffsetA) return false
        // For each array, both null counts as equal, one null counts as unequal, and otherwise the
        // contents are compared byte by byte.
        if (binaryPatternA != null) {
            if (other.binaryPatternA == null) return false
            if (!Arrays.equals(binaryPatternA, other.binaryPatternA)) return false
        } else if (other.binaryPatternA != null) return false
        if (binaryMaskA != null) {
            if (other.binaryMaskA == null) return false
            if (!Arrays.equals(binaryMaskA, other.binaryMaskA)) return false
        } else if (other.binaryMaskA != null) return false
        if (memoryBankB != other.memoryBankB) return false
        if (bitOffsetB != other.bitOffsetB) return false
        if (binaryPatternB != null) {
            if (other.binaryPatternB == null) return false
            if (!Arrays.equals(binaryPatternB, other.binaryPatternB)) return false
        } else if (other.binaryPatternB != null) return false
        if (binaryMaskB != null) {
            if (other.binaryMaskB == null) return false
            if (!Arrays.equals(binaryMaskB, other.binaryMaskB)) return false
        } else if (other.binaryMaskB != null) return false

        return true
    }

    /**
     * Mirrors equals so that equal filters get equal hashes: null fields add 0 and arrays hash by
     * content, each step computing 31 * result + part, e.g. operator hash h and memoryBankA 1 give
     * 31h + 1.
     */
    override fun hashCode(): Int {
        var result = patternOperator.hashCode()
        result = 31 * result + (memoryBankA ?: 0)
        result = 31 * result + (bitOffsetA ?: 0)
        result = 31 * result + (binaryPatternA?.let { Arrays.hashCode(it) } ?: 0)
        result = 31 * result + (binaryMaskA?.let { Arrays.hashCode(it) } ?: 0)
        result = 31 * result + (memoryBankB ?: 0)
        result = 31 * result + (bitOffsetB ?: 0)
        result = 31 * result + (binaryPatternB?.let { Arrays.hashCode(it) } ?: 0)
        result = 31 * result + (binaryMaskB?.let { Arrays.hashCode(it) } ?: 0)
        return result
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, where Android's Parcelable machinery looks
         * for it when reading a parcel back.
         */
        @JvmField
        val CREATOR = PaperParcelAccessFilterParcelable.CREATOR
    }
}
