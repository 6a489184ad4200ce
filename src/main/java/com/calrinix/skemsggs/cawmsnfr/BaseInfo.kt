package com.calrinix.skemsggs.cawmsnfr

/** Extra keys of the camera screen (KFSJLFMSS reads "contentType" and a non-zero "isagin" for a retake). */
object BaseInfo {
    const val DETE_TYPE_ITEM = "contentType"
    const val DETE_PHOTO_ADIT = "isagin"
}

/** Content types: the album type is retaken as a translation. */
const val DETE_ALNUM_TYPE = 6
const val DETE_TRANSLATION_TYPE = 2
