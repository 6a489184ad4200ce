package com.calrinix.skemsggs

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrinix.skemsggs.cawmsnfr.KFSJLFMSS
import com.zs.tool.stytem.R
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

val app get() = RuntimeEnvironment.getApplication()
val prefs get() = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Android 11+ all-files access, which checkPermisssion(type 2) asks for. */
fun allFilesAccess() {
    ShadowEnvironment.addExternalDir("sdcard")
    shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
}

/** A MediaStore whose queries answer [rows] and whose inserts go to [add]. */
fun mediaStore(rows: () -> Cursor?, add: (Uri, ContentValues?) -> Uri? = { _, _ -> null }) =
    ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = rows()
        override fun insert(u: Uri, v: ContentValues?) = add(u, v)
        override fun getType(u: Uri): String? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    })

/** A real JPEG of one colour in the app's files dir. */
fun image(name: String, w: Int = 40, h: Int = 30, color: Int = Color.GRAY): String {
    val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    return File(app.filesDir, name).apply { outputStream().use { b.compress(Bitmap.CompressFormat.JPEG, 95, it) } }.path
}

/** Runs the main looper until [done] gives a value other than null or false (10 s at most); returns it. */
fun <T> waitFor(done: () -> T?): T {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        idle()
        done()?.takeIf { it != false }?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

fun Activity.v(id: Int): View = findViewById(id)
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Taps [v]; [guarded] waits out ClickUtil's 500 ms double-click guard first. */
fun click(v: View, guarded: Boolean = false) {
    if (guarded) Thread.sleep(510)
    v.performClick()
    idle()
}

fun <T : Activity> start(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

fun itemView(list: View, pos: Int): View = (list as RecyclerView).findViewHolderForAdapterPosition(pos)!!.itemView

/** One shot of the camera started with [intent] (retake or add); its 601 data. */
fun shoot(intent: Intent): Intent {
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    val cam = start(KFSJLFMSS::class.java, intent)
    click(cam.v(R.id.take_photo_button))
    waitFor { cam.isFinishing }
    assertEquals(601, shadowOf(cam).resultCode)
    return shadowOf(cam).resultIntent
}
