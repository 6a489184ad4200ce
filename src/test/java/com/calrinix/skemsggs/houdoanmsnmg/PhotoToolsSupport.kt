package com.calrinix.skemsggs.houdoanmsnmg

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import com.calrinix.skemsggs.app
import com.calrinix.skemsggs.idle
import com.calrinix.skemsggs.image
import com.zs.tool.stytem.apiall.XTRetrofitClient
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.io.IOException

/** In-memory MediaStore ("media" authority): rows of values; each row's file is where "_data" points. */
class PhotoMediaStore : ContentProvider() {
    val rows = ArrayList<ContentValues>()
    val cursors = ArrayList<Cursor>()
    var failWrites = false

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        if (row.getAsString("_data") == null) row.put("_data", File(context!!.cacheDir, "media${rows.size}").path)
        rows.add(row)
        // Writes go to the row's file (a ParcelFileDescriptor would need java.io opened).
        return ContentUris.withAppendedId(uri, rows.size.toLong()).also {
            shadowOf(context!!.contentResolver).registerOutputStreamSupplier(it) {
                if (failWrites) throw IOException("disk full") else File(row.getAsString("_data")).outputStream()
            }
        }
    }

    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
        val cols = arrayOf("_data", "relative_path", "mime_type")
        return MatrixCursor(cols).apply { rows.forEach { r -> addRow(cols.map { r.get(it) }) } }.also { cursors.add(it) }
    }

    override fun getType(uri: Uri) = "image/*"
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 1.also { rows.removeAt(ContentUris.parseId(uri).toInt() - 1) }
}

/** Storage and camera granted, all-files access, the fake gallery registered, the server (if any) in use. */
fun photoSetUp(server: MockWebServer? = null): PhotoMediaStore {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    // Robolectric 4.18 has no setIsExternalStorageManager: Environment reads the app-op for the first external dir.
    ShadowEnvironment.addExternalDir("sdcard")
    fileAccess(AppOpsManager.MODE_ALLOWED)
    server?.let { XTRetrofitClient.baseUrl = it.url("/").toString() }
    return Robolectric.setupContentProvider(PhotoMediaStore::class.java, "media")
}

fun fileAccess(mode: Int) = RuntimeEnvironment.getApplication().let {
    shadowOf(it.getSystemService(AppOpsManager::class.java)).setMode("android:manage_external_storage", it.applicationInfo.uid, it.packageName, mode)
}

/** A real w x h JPEG in the app's files, listed in the gallery. */
fun picture(name: String, w: Int, h: Int, color: Int): String {
    val path = image(name, w, h, color)
    app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
        put(MediaStore.Images.Media.DATA, path)
        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
    })
    return path
}

/** BitmapFactory.decodeFile would need java.io opened. */
fun decode(path: String): Bitmap = File(path).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }

/** The activity [from] started last must be [cls]: start it as Android would. */
fun <T : Activity> next(from: Activity, cls: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(cls.name, intent.component!!.className)
    return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
}
