/*
 * Lists barcode symbologies as an enum that can cross process boundaries through a Parcel: each
 * constant is written as its ordinal int and restored by indexing values().
 */
package com.evdazo.android.commons.addon.scanner.v1

import android.os.Parcel
import android.os.Parcelable

enum class SymbologyParcelable : Parcelable {
    UPC_A,
    UPC_E0,
    UPC_E1,
    EAN_13,
    EAN_8,
    Standard2Of5,
    Interleaved2Of5,
    Code39,
    Codabar,
    Code128,
    Code93,
    Code11,
    MSI,
    Code49,
    PDF417,
    UCC_EAN128,
    Trioptic39,
    Maxicode,
    Datamatrix,
    QRCode,
    Micro_PDF,
    Plessey,
    Telepen,
    Matrix2Of5,
    Codablock,
    Aztec,
    TCIFLinkedCode39,
    RSS,
    CompositeAB,
    CompositeC,
    MicroQRCode,
    IATA,
    Postnet,
    BritishPostal,
    CanadianPostal,
    DutchPostal,
    JapanPostal,
    AustalianPostal,
    RSS14,
    RSSLimited,
    RSSExpanded,
    ISPT128,
    Unknown;

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the position is written, so reordering or inserting constants changes which
        // symbology the receiving side decodes.
        parcel.writeInt(ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SymbologyParcelable> {
        override fun createFromParcel(parcel: Parcel): SymbologyParcelable {
            // An int outside 0 until values().size throws ArrayIndexOutOfBoundsException rather
            // than mapping to Unknown.
            return values()[parcel.readInt()]
        }

        override fun newArray(size: Int): Array<SymbologyParcelable?> {
            return arrayOfNulls(size)
        }
    }
}
