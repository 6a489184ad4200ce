/*
 * Drives the camera screen KFSJLFMSS and the picker KFSJLFMSU through their activity results. The
 * camera opens PhotoPreviewActivity with request code 998, passing a Photo under "photos" and the
 * contentType. The picker answers the camera's request 700 with 701, and the preview's 999 closes
 * the camera in the single-shot case. Camera permission is granted before each test, and the test
 * about a refused permission denies it itself. Shots finish asynchronously, so the tests poll with
 * waitFor until the screen reacts instead of asserting right after a tap.
 */
package com.zs.tool.stytem

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.calrinix.skemsggs.image
import com.calrinix.skemsggs.mediaStore
import com.calrinix.skemsggs.waitFor
import androidx.camera.core.ImageCapture
import androidx.recyclerview.widget.RecyclerView
import com.calrinix.skemsggs.cawmsnfr.KFSJLFMSS
import com.calrinix.skemsggs.cawmsnfr.KFSJLFMSU
import com.calrinix.skemsggs.cawmsnfr.PhotoPreviewActivity
import com.calrinix.skemsggs.jofemmg.MainActivity
import com.daowekrs.awkejnmg.Photo
import com.doaks.amensmg.CommonTipDialog
import com.google.gson.Gson
import com.zs.tool.stytem.dao.XTRecordDb
import org.koin.core.context.GlobalContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Camera (KFSJLFMSS on the CameraX stand-in) and gallery picker (KFSJLFMSU) hand-offs to the preview. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraPickerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

    /**
     * setup() takes the activity through create, start, resume and visible, so the camera is bound
     * and its buttons are live before any tap.
     */
    private fun camera(intent: Intent) = Robolectric.buildActivity(KFSJLFMSS::class.java, intent).setup().get()

    /**
     * performClick's return value, whether a listener handled the tap, is not checked, so a
     * missing listener only shows up in the assertions that follow.
     */
    private fun click(activity: android.app.Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /** Shoots and waits for the stand-in's saved callback to reach the screen. */
    private fun shoot(cam: KFSJLFMSS, done: () -> Boolean) {
        Thread.sleep(550) // the shutter ignores a second tap within 500 ms
        click(cam, R.id.take_photo_button)
        // waitFor idles the main looper and re-checks done until it is true, failing after 10
        // seconds.
        waitFor(done)
    }

    /**
     * Fails unless the started intent targets PhotoPreviewActivity; the !! fails when the "photos"
     * extra is missing.
     */
    private fun preview(started: Intent): Photo {
        assertEquals(PhotoPreviewActivity::class.java.name, started.component!!.className)
        return started.getParcelableExtra("photos")!!
    }

    @Test
    fun homeEntrySingleShotGoesStraightToThePreview() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        click(home, R.id.tv_yyzzhy)
        // The home tap started the camera for a result; building the camera from that same intent
        // carries the extras the home screen set, which is how contentType 4 reaches it.
        val cam = camera(shadowOf(home).nextStartedActivityForResult.intent)
        assertEquals(4, cam.contentType)
        click(cam, R.id.iv_cameta_light)
        assertEquals(ImageCapture.FLASH_MODE_ON, cam.imageCapture!!.flashMode)
        click(cam, R.id.iv_cameta_gril)
        assertTrue(cam.findViewById<View>(R.id.iv_cameta_gril).isSelected)

        // peek leaves the started intent queued, so the next line can still take it and check its
        // request code and extras.
        shoot(cam) { shadowOf(cam).peekNextStartedActivityForResult() != null }
        val started = shadowOf(cam).nextStartedActivityForResult
        assertEquals(998, started.requestCode)
        assertEquals(4, started.intent.getIntExtra("contentType", -1))
        val photo = preview(started.intent)
        assertEquals(1, photo.paths!!.size)
        // A non-empty file at the single path shows the capture was written to disk before the
        // preview opened.
        assertTrue(File(photo.paths!![0]).length() > 0)
        // The preview's 999 (record saved) closes the camera for contentType 4.
        shadowOf(cam).receiveResult(started.intent, 999, Intent())
        assertTrue(cam.isFinishing)
    }

    @Test
    fun cameraRefusedAtLaunchStartsOnReturnFromSettings() {
        // Permission is denied while the screen is built and granted only afterwards; the pause,
        // stop, restart, start, resume cycle mimics coming back from the settings screen, so the
        // shot working afterwards shows the camera starts on that return and not only at launch.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val screen = Robolectric.buildActivity(KFSJLFMSS::class.java, Intent(app, KFSJLFMSS::class.java).putExtra("contentType", 4)).setup()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        screen.pause().stop().restart().start().resume()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        shoot(screen.get()) { shadowOf(screen.get()).peekNextStartedActivityForResult() != null }
        assertEquals(998, shadowOf(screen.get()).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun multiShotCollectsPagesThenNextOpensThePreview() {
        // contentType 0 with rb_take_more switches to multi-shot, where each shot raises the
        // tv_phone_number counter instead of opening the preview, so the counter text is what
        // tells that a shot finished.
        val cam = camera(Intent(app, KFSJLFMSS::class.java).putExtra("contentType", 0))
        click(cam, R.id.rb_take_more)
        assertEquals("启用多张拍摄", ShadowToast.getTextOfLatestToast())
        val count = cam.findViewById<TextView>(R.id.tv_phone_number)
        shoot(cam) { count.text == "1" }
        shoot(cam) { count.text == "2" }
        assertEquals(View.VISIBLE, cam.findViewById<View>(R.id.fy_more).visibility)
        // After two shots nothing has been started yet: the pages stay on the camera until
        // tv_more_next.
        assertEquals(null, shadowOf(cam).peekNextStartedActivityForResult())

        // Back with pages taken asks first; cancelling keeps both pages, which the next step then
        // sends to the preview.
        cam.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as CommonTipDialog
        assertEquals("返回将放弃已拍摄页面，确认返回吗？", dialog.findViewById<TextView>(R.id.tv_dialog_content).text)
        dialog.findViewById<View>(R.id.tv_dialog_cancel).performClick()

        click(cam, R.id.tv_more_next)
        val started = shadowOf(cam).nextStartedActivityForResult
        assertEquals(998, started.requestCode)
        val pages = preview(started.intent).paths!!
        assertEquals(2, pages.size)

        // 完成 -> 保存 stores the pages as one document record and closes the preview.
        val preview = Robolectric.buildActivity(PhotoPreviewActivity::class.java, started.intent).setup().get()
        click(preview, R.id.ly_complte)
        // IdentifyTextDialog is shown asynchronously, so waitFor polls until its view exists
        // before the save button inside it is tapped.
        waitFor { preview.supportFragmentManager.findFragmentByTag("IdentifyTextDialog")?.view }.findViewById<View>(R.id.tv_identify_save).performClick()
        waitFor { preview.isFinishing }
        // The database comes from Koin's global container, the same instance the app writes to.
        val db = GlobalContext.get().get<XTRecordDb>()
        // The pages are stored as one JSON array of paths in shot order with type 0, and an empty
        // query(2) shows that no record was written per page.
        assertEquals(Gson().toJson(pages), db.query(1)!!.images)
        assertEquals(0, db.query(1)!!.type)
        assertNull(db.query(2))
    }

    @Test
    fun albumPickerCapsAtTwentyAndReturns701ToThePreview() {
        val rows = MatrixCursor(arrayOf(MediaStore.Images.Media.DATA))
        // Every insert appends its DATA path to the shared cursor and returns the insert uri, so
        // each later query sees all pictures inserted so far.
        mediaStore({ rows }) { u, v -> u.also { rows.addRow(arrayOf(v!!.getAsString(MediaStore.Images.Media.DATA))) } }
        // Twenty-one pictures are one more than the picker accepts.
        for (i in 1..21) {
            val values = ContentValues().apply { put(MediaStore.Images.Media.DATA, image("g$i.jpg")) }
            app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        }
        ShadowEnvironment.addExternalDir("sd")
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val cam = camera(Intent(app, KFSJLFMSS::class.java).putExtra("contentType", 9))
        // The album button starts the picker for a result with request code 700.
        click(cam, R.id.album_button)
        val toPicker = shadowOf(cam).nextStartedActivityForResult
        assertEquals(700, toPicker.requestCode)

        val picker = Robolectric.buildActivity(KFSJLFMSU::class.java, toPicker.intent).setup().get()
        val rv = picker.findViewById<RecyclerView>(R.id.su_rv)
        // RecyclerView only binds holders near the visible area, so each position is scrolled to
        // and waited for before its tap; the 21st tap hits the cap and raises the toast.
        for (i in 0 until 21) {
            rv.scrollToPosition(i)
            waitFor { rv.findViewHolderForAdapterPosition(i) }.itemView.performClick()
        }
        assertEquals("最多选择20张", ShadowToast.getTextOfLatestToast())
        click(picker, R.id.su_sure)
        assertEquals(701, shadowOf(picker).resultCode)
        val picked = shadowOf(picker).resultIntent

        // The picker's result is handed back to the camera by hand, as the framework would deliver
        // it.
        shadowOf(cam).receiveResult(toPicker.intent, 701, picked)
        val started = shadowOf(cam).nextStartedActivityForResult
        assertEquals(998, started.requestCode)
        assertEquals(9, started.intent.getIntExtra("contentType", -1))
        // The expected order runs from g21 down to g2: the picker lists the rows newest first, so
        // the refused 21st tap fell on g1, and the preview keeps the order of selection.
        assertEquals((21 downTo 2).map { File(app.filesDir, "g$it.jpg").path }, preview(started.intent).paths)
        val preview = Robolectric.buildActivity(PhotoPreviewActivity::class.java, started.intent).setup().get()
        // The preview starts on the first of the 20 chosen pages.
        assertEquals("1/20", preview.findViewById<TextView>(R.id.tv_photo_number).text)
    }
}
