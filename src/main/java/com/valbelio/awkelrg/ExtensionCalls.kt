/*
 * Each function passes its arguments unchanged to a helper in this package, so any change in
 * behaviour belongs in that helper.
 */
package com.valbelio.awkelrg

import android.app.Activity
import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import java.io.File

// The call forms the screens use for helpers that Extensions.kt defines in another form.

fun loadInter(activity: Activity, then: (() -> Unit)? = null) = activity.loadInter(then)

fun loadFull1(activity: Activity, then: (() -> Unit)? = null) = activity.loadFull1(then)

/**
 * On Android 11 and above, type 2 ignores the permissions array and checks all-files access
 * instead.
 */
fun checkPermisssion(activity: FragmentActivity, permissions: Array<String>, type: Int = 1, then: (() -> Unit)? = null) =
    activity.checkPermisssion(permissions, type, then)

fun getPermissionExternal(): Array<String> = permissionExternal

fun getPermissionCarme(): Array<String> = permissionCarme

/**
 * The qualified call with two arguments resolves to the top-level saveBitmap, not back to this
 * extension.
 */
fun Bitmap.saveBitmap(f: File?): Boolean = com.valbelio.awkelrg.saveBitmap(this, f)

fun String?.readPictureDegree(): Int = com.valbelio.awkelrg.readPictureDegree(this)

/**
 * A null receiver gives null.
 */
fun Bitmap?.rotateBitmap(degree: Int): Bitmap? = com.valbelio.awkelrg.rotateBitmap(this, degree)
