/*
 * Carries page paths plus type, title, card type, level, creation time and qrtext across screens
 * as a Parcelable. The private Parcel constructor reads the fields in exactly the order that
 * writeToParcel writes them.
 */
package com.daowekrs.awkejnmg

import android.os.Parcel
import android.os.Parcelable

/**
 * The pages of one scan, passed between screens as the "photos" extra.
 */
class Photo(
    var paths: MutableList<String>?,
    var type: String? = null,
    var title: String? = null,
    var cardType: String? = null,
    var level: Int = 0,
    var creatTime: Long = 0
) : Parcelable {
    var qrtext: String? = null

    private constructor(parcel: Parcel) : this(
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readLong()
    ) {
        // qrtext sits outside the primary constructor, so it is read last, matching its last place
        // in writeToParcel.
        qrtext = parcel.readString()
    }

    /**
     * Any change to the order or set of fields here needs the same change in the Parcel
     * constructor; otherwise the fields after the change are misread.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(paths)
        parcel.writeString(type)
        parcel.writeString(title)
        parcel.writeString(cardType)
        parcel.writeInt(level)
        parcel.writeLong(creatTime)
        parcel.writeString(qrtext)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Photo> {
        override fun createFromParcel(parcel: Parcel): Photo = Photo(parcel)

        override fun newArray(size: Int): Array<Photo?> = arrayOfNulls(size)
    }
}
