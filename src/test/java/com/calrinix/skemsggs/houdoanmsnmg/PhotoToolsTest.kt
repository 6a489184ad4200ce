/*
 * Drives the photo tools under Robolectric with native graphics, from the home entry or a direct
 * intent through to the screen that saves or fails. The path runs home, intro, gallery, a request
 * to MockWebServer, then a save into the in-memory PhotoMediaStore, whose rows the assertions read
 * back. setUp gives each test its own store and server. Server answers are queued before the tap
 * or build that sends the request. answer() builds a reply holding a square PNG, and shownWidth
 * reads its width back from tg_image, which shows that the reply arrived. The puzzle tests pass
 * files through the intent and confirm saving through agree.
 */
package com.calrinix.skemsggs.houdoanmsnmg

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.calrinix.skemsggs.cawmsnfr.KFSJLFMSU
import com.calrinix.skemsggs.idle
import com.calrinix.skemsggs.waitFor
import com.calrinix.skemsggs.cawmsnfr.KFSJLFMTK
import com.calrinix.skemsggs.cawmsnfr.KFSJLFMTL
import com.calrinix.skemsggs.houdoanmsnmg.camewrm.KFSJLFMTI
import com.calrinix.skemsggs.houdoanmsnmg.camewrm.KFSJLFMTJ
import com.calrinix.skemsggs.houdoanmsnmg.daowksg.AgeSelectDialog
import com.calrinix.skemsggs.houdoanmsnmg.padsmfsrg.KFSJLFMTE
import com.calrinix.skemsggs.houdoanmsnmg.padsmfsrg.KFSJLFMTF
import com.calrinix.skemsggs.houdoanmsnmg.padsmfsrg.KFSJLFMTG
import com.calrinix.skemsggs.houdoanmsnmg.padsmfsrg.KFSJLFMTH
import com.calrinix.skemsggs.jofemmg.MainActivity
import com.doaks.amensmg.PermissionTipDialog
import com.doaks.amensmg.PuzzleSaveDialog
import com.zs.tool.stytem.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** 漫画脸, 百变发型, 人像抠图 and 拼长图 from the home screen to a saved picture, and the rules their screens rest on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoToolsTest {
    /**
     * One server per test instance, shut down in tearDown; photoSetUp points XTRetrofitClient at
     * it, so every effect request in these tests lands here.
     */
    private val server = MockWebServer()
    /**
     * Set in setUp; every insert appends to its rows, so the last row is the picture a save just
     * wrote, and cursors keeps each query cursor so closing can be checked.
     */
    private lateinit var media: PhotoMediaStore

    @Before
    fun setUp() {
        // Must come before any activity is built: it grants storage and camera, turns on all-files
        // access and registers the media provider the screens query.
        media = photoSetUp(server)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * These three entries share one path; only the home view, the contentType the form must carry
     * and the effect screen class differ.
     */
    @Test
    fun comicFaceFromHome() = effectJob(R.id.ll_home_rxmh, 11, "漫画脸", KFSJLFMTH::class.java)

    @Test
    fun hairStylesFromHome() = effectJob(R.id.tv_home_bbfx, 18, "百变发型", KFSJLFMTE::class.java)

    @Test
    fun portraitCutoutFromHome() = effectJob(R.id.tv_home_rxkt, 16, "人像抠图", KFSJLFMTG::class.java)

    /**
     * The intro must show title and finish on use. The gallery must list one cell before the
     * single picture. The request must carry type and the picked file. The save must hold the
     * 8-pixel server result, so a subclass of KFSJLFMTG passes the same checks.
     */
    private fun effectJob(entry: Int, type: Int, title: String, screen: Class<out KFSJLFMTG>) {
        // 40 x 30, so a saved width of 8 can only come from the server's answer and not from the
        // source.
        val path = picture("me.jpg", 40, 30, Color.RED)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        home.findViewById<View>(entry).performClick()
        val intro = next(home, KFSJLFMTF::class.java)
        assertEquals(title, intro.findViewById<TextView>(R.id.functional_display_title).text.toString())
        assertTrue(intro.findViewById<TextView>(R.id.functional_display_message).text.isNotEmpty())
        val lottie = intro.findViewById<LottieAnimationView>(R.id.lottie_functional_display)
        // Robolectric caps the endless loop at one repeat, so once played the animation rests on its last frame.
        waitFor { lottie.composition != null && lottie.frame == lottie.maxFrame.toInt() }

        // Tapping use finishes the intro at once; the gallery is taken from the intent it started,
        // not from a back stack.
        intro.findViewById<View>(R.id.tv_functional_display_immediate_use).performClick()
        assertTrue(intro.isFinishing)
        val gallery = next(intro, KFSJLFMTJ::class.java)
        // Item type 4 is the leading cell, tapped by its camera icon in
        // cameraPictureBecomesTheChoice, then one type-1 cell per gallery row; one picture gives
        // exactly these two.
        assertEquals(listOf(4, 1), gallery.choosePicAdapter!!.data.map { it.itemType })
        // Every cursor the gallery queried must be closed by now; PhotoMediaStore keeps each one
        // for this check.
        assertTrue(media.cursors.all { it.isClosed })
        tap(gallery, 1, R.id.iv_choose_pic)
        // chooseOnePicture maps adapter position to chosen state, so position 1, the picture, is
        // its only key.
        assertEquals(mapOf(1 to true), gallery.choosePicAdapter!!.chooseOnePicture)

        // Queued before the tap because the effect screen sends its request as it starts, and
        // MockWebServer answers in queue order.
        server.enqueue(MockResponse().setBody(answer(8)))
        gallery.findViewById<View>(R.id.tv_sure).performClick()
        val effect = next(gallery, screen)
        // Width 8 exists only in the PNG from answer(8), so this waits until the decoded reply is
        // in tg_image.
        waitFor { shownWidth(effect) == 8 }
        // Waits up to 5 s; with no request the null fails the !! at once.
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/api/effect/stretchRestore", request.path)
        // The body is form-encoded: split on & into pairs and URL-decode each value, so the Base64
        // image gets its + and / back before decoding.
        val form = request.body.readUtf8().split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        assertEquals("$type", form["contentType"])
        // The image field must be the picked file byte for byte.
        assertArrayEquals(File(path).readBytes(), Base64.getDecoder().decode(form["image"]))

        effect.findViewById<View>(R.id.tg_save).performClick()
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast())
        // Inserts append, so the last row is the one this save created.
        val saved = media.rows.last()
        assertEquals("DCIM/扫描识别工具", saved.getAsString("relative_path"))
        // decode reads the row's file; width 8 shows the server's picture was saved, not the
        // 40-pixel source.
        assertEquals(8, decode(saved.getAsString("_data")).width)
    }

    /**
     * Builds one intro per remaining contentType straight from an intent, then takes file access
     * away to show that the tap asks for it instead of moving on.
     */
    @Test
    fun otherIntroTypesThenMissingFileAccess() {
        val titles = mapOf(12 to "老照片修复", 13 to "智能变美", 14 to "人像年龄变换", 15 to "活照片", 17 to "人像融合")
        val intros = titles.map { (type, title) ->
            Robolectric.buildActivity(KFSJLFMTF::class.java, Intent().putExtra("contentType", type)).setup().get().also {
                assertEquals(title, it.findViewById<TextView>(R.id.functional_display_title).text.toString())
            }
        }
        // waitFor keeps idling the main looper until every intro holds a loaded composition.
        waitFor { intros.all { it.findViewById<LottieAnimationView>(R.id.lottie_functional_display).composition != null } }

        // MODE_ERRORED on the all-files app-op removes that access, while the storage permissions
        // from setUp stay granted.
        fileAccess(AppOpsManager.MODE_ERRORED)
        intros[0].findViewById<View>(R.id.tv_functional_display_immediate_use).performClick()
        val why = ShadowDialog.getLatestDialog() as PermissionTipDialog
        assertEquals("存储权限说明", why.findViewById<TextView>(R.id.tv_dialog_title).text.toString())
        // Confirming the tip opens the system all-files screen, and the intro stays open for the
        // user's return.
        why.findViewById<View>(R.id.tv_dialog_sure).performClick()
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, shadowOf(intros[0]).nextStartedActivity.action)
        assertFalse(intros[0].isFinishing)
    }

    /**
     * Type 14 puts an age question between the gallery's confirm and the effect screen.
     */
    @Test
    fun nothingPickedThenAgeAskedForType14() {
        val path = picture("me.jpg", 40, 30, Color.RED)
        val gallery = Robolectric.buildActivity(KFSJLFMTJ::class.java, Intent().putExtra("contentType", 14)).setup().get()
        idle()
        // With nothing chosen, confirm only shows a toast and starts nothing.
        gallery.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(gallery).nextStartedActivity == null)

        tap(gallery, 1, R.id.iv_choose_pic)
        Thread.sleep(600) // ClickUtil ignores a second tap within 500 ms
        gallery.findViewById<View>(R.id.tv_sure).performClick()
        val ages = ShadowDialog.getLatestDialog() as AgeSelectDialog
        assertTrue(shadowOf(gallery).nextStartedActivity == null)
        // The age is confirmed as the dialog shows it; the request below must then carry
        // target_age=5.
        ages.findViewById<View>(R.id.tv_age_select_sure).performClick()
        // Queued before next() builds the effect screen, which is when its request goes out.
        server.enqueue(MockResponse().setBody(answer(8)))
        val effect = next(gallery, KFSJLFMTG::class.java)
        // imageUri carries the plain file path of the picked picture.
        assertEquals(path, effect.intent.getStringExtra("imageUri"))
        waitFor { shownWidth(effect) == 8 }
        val body = server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8()
        // The body is the failure message, so a failed check prints what was sent.
        assertTrue(body, body.contains("contentType=14") && body.contains("target_age=5"))
    }

    /**
     * The camera cell at position 0 starts KFSJLFMTI for a result; its shot must lead the gallery
     * and be the only choice.
     */
    @Test
    fun cameraPictureBecomesTheChoice() {
        picture("old.jpg", 40, 30, Color.RED)
        val gallery = Robolectric.buildActivity(KFSJLFMTJ::class.java, Intent().putExtra("contentType", 11)).setup().get()
        idle()
        tap(gallery, 0, R.id.iv_choose_camera)
        // The request keeps its intent, so the camera result can be fed back with that same
        // intent.
        val request = shadowOf(gallery).nextStartedActivityForResult
        val camera = Robolectric.buildActivity(KFSJLFMTI::class.java, request.intent).setup().get()
        idle()
        camera.findViewById<View>(R.id.ti_shutter).performClick()
        // waitFor idles until the camera finishes itself after the shutter.
        waitFor { camera.isFinishing }
        val result = shadowOf(camera)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val shot = result.resultIntent.getStringExtra("imageUri")!!
        // The result's imageUri is a file path; a length above 0 shows a file was written.
        assertTrue(File(shot).length() > 0)

        shadowOf(gallery).receiveResult(request.intent, result.resultCode, result.resultIntent)
        // Moves the main looper clock 1 s ahead to run delayed posts, then idle() runs whatever
        // they queued.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        idle()
        // Position 0 keeps the camera cell's empty url; the shot goes right after it, ahead of
        // old.jpg.
        assertEquals(listOf("", shot), gallery.choosePicAdapter!!.data.take(2).map { it.url })
        // The shot is the one chosen url.
        assertEquals(listOf(shot), gallery.chooseOnePicUrlList)
        gallery.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals(shot, shadowOf(gallery).nextStartedActivity.getStringExtra("imageUri"))
    }

    /**
     * A 500 reply shows the failure toast and keeps save off until a retry succeeds.
     */
    @Test
    fun failedEffectSaysSoAndRetryWorks() {
        val path = picture("me.jpg", 40, 30, Color.RED)
        // Queued before the build because the request starts as the screen is created.
        server.enqueue(MockResponse().setResponseCode(500))
        val effect = Robolectric.buildActivity(KFSJLFMTG::class.java,
            Intent().putExtra("contentType", 16).putExtra("imageUri", path)).setup().get()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("处理失败，请重试", ShadowToast.getTextOfLatestToast())
        // Save stays disabled while there is no result to save.
        assertFalse(effect.findViewById<View>(R.id.tg_save).isEnabled)

        server.enqueue(MockResponse().setBody(answer(8)))
        // Retry sends a new request, which takes the next queued answer.
        effect.findViewById<View>(R.id.tg_retry).performClick()
        waitFor { shownWidth(effect) == 8 }
        assertTrue(effect.findViewById<View>(R.id.tg_save).isEnabled)
    }

    /**
     * Idles first so the list has bound its holders; an unbound position gives null and fails the
     * !! at once.
     */
    private fun tap(gallery: KFSJLFMTJ, position: Int, id: Int) {
        idle()
        gallery.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(position)!!
            .itemView.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Null until tg_image holds a BitmapDrawable, so waitFor keeps waiting through an empty or
     * other drawable.
     */
    private fun shownWidth(effect: Activity) =
        (effect.findViewById<ImageView>(R.id.tg_image).drawable as? BitmapDrawable)?.bitmap?.width

    /** The server's answer: a size x size PNG. */
    private fun answer(size: Int): String {
        // A PNG keeps exact pixel size; the JSON carries it Base64-encoded in image, the field the
        // effect screens show.
        val png = ByteArrayOutputStream()
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.PNG, 100, png)
        return """{"log_id":1,"image":"${Base64.getEncoder().encodeToString(png.toByteArray())}"}"""
    }

    /**
     * Stitches a wide and a tall picture from home: pick screen, picker, puzzle, then save.
     */
    @Test
    fun longPictureFromHome() {
        picture("wide.jpg", 40, 30, Color.RED)
        picture("tall.jpg", 20, 40, Color.BLUE)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        home.findViewById<View>(R.id.ll_home_pct).performClick()
        // The pick screen opens the picker for a result as it starts, so its next result request
        // is the picker's.
        val pick = next(home, KFSJLFMTK::class.java)
        val request = shadowOf(pick).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(KFSJLFMSU::class.java, request.intent).setup().get()
        idle()
        val grid = picker.findViewById<RecyclerView>(R.id.su_rv)
        // Two gallery rows give two grid cells.
        assertEquals(2, grid.adapter!!.itemCount)
        // Both cells are tapped before sure; the picker must return result code 701 with them.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        picker.findViewById<View>(R.id.su_sure).performClick()
        assertEquals(701, shadowOf(picker).resultCode)

        // Feeding the picker's result back finishes the pick screen, which starts the puzzle with
        // the chosen images.
        shadowOf(pick).receiveResult(request.intent, 701, shadowOf(picker).resultIntent)
        assertTrue(pick.isFinishing)
        val puzzle = next(pick, KFSJLFMTL::class.java)
        assertEquals(2, puzzle.findViewById<RecyclerView>(R.id.puzzle_recycler).adapter!!.itemCount)

        // After the confirm, a LoadingDialog fragment must show R.string.fyhmb while the stitch
        // runs.
        agree { puzzle.findViewById<View>(R.id.puzzle_save).performClick() }
        val progress = puzzle.supportFragmentManager.findFragmentByTag("LoadingDialog")!!
        assertEquals(puzzle.getString(R.string.fyhmb), progress.requireView().findViewById<TextView>(R.id.tv_loading_message).text.toString())
        // The puzzle closes itself once the save is done.
        waitFor { puzzle.isFinishing }
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast())
        val saved = media.rows.last()
        assertEquals("DCIM/扫描识别工具", saved.getAsString("relative_path"))
        // BitmapUtils: the widest width (40); each height scaled to it and summed: 30 + 40 * 40 / 20.
        val joined = decode(saved.getAsString("_data"))
        // The 20 x 40 picture doubles to 40 x 80 under the 40 x 30 one: 30 + 80 = 110.
        assertEquals(40 to 110, joined.width to joined.height)
    }

    /**
     * One of the two files is not an image: saving must fail with a toast and write nothing, and
     * back must still let the user leave.
     */
    @Test
    fun unreadablePictureIsReportedAndBackStillLeaves() {
        val good = picture("wide.jpg", 40, 30, Color.RED)
        // The broken file sits beside the real one in filesDir but is not in the gallery.
        val bad = File(good).resolveSibling("broken.jpg").apply { writeText("not a picture") }.path
        val puzzle = Robolectric.buildActivity(KFSJLFMTL::class.java,
            Intent().putStringArrayListExtra("imageUriList", arrayListOf(good, bad))).setup().get()
        // Row count before saving, so any insert by the failed save would show.
        val rows = media.rows.size
        agree { puzzle.findViewById<View>(R.id.puzzle_save).performClick() }
        // showedToast looks at every toast shown, not only the latest; this is the same text as a
        // failed write gives below.
        waitFor { ShadowToast.showedToast("图片过大，请重新选择图片") }
        assertFalse(ShadowToast.showedToast("图片保存成功"))
        assertFalse(puzzle.isFinishing)
        // The loading dialog must be gone after the failure.
        assertEquals(null, puzzle.supportFragmentManager.findFragmentByTag("LoadingDialog"))
        assertEquals(rows, media.rows.size)

        // Back asks first; the answer comes from the dialog.
        puzzle.onBackPressed()
        val ask = ShadowDialog.getLatestDialog() as PuzzleSaveDialog
        assertEquals("是否放弃拼图?", ask.findViewById<TextView>(R.id.tv_dialog_content).text.toString())
        // Cancel in this question means giving up the stitch, so the puzzle finishes.
        ask.findViewById<View>(R.id.tv_dialog_cancel).performClick()
        assertTrue(puzzle.isFinishing)
    }

    /**
     * Here the picture reads fine and only writing its output file throws.
     */
    @Test
    fun failedWriteIsReportedAndLeavesNoEntry() {
        val puzzle = Robolectric.buildActivity(KFSJLFMTL::class.java,
            Intent().putStringArrayListExtra("imageUriList", arrayListOf(picture("wide.jpg", 40, 30, Color.RED)))).setup().get()
        val rows = media.rows.size
        // Set after the build; from now on opening any inserted row's output stream throws
        // IOException.
        media.failWrites = true
        agree { puzzle.findViewById<View>(R.id.puzzle_save).performClick() }
        waitFor { ShadowToast.showedToast("图片过大，请重新选择图片") }
        assertFalse(ShadowToast.showedToast("图片保存成功") || puzzle.isFinishing)
        // Row count unchanged, so no gallery entry is left for the unwritten picture.
        assertEquals(rows, media.rows.size)
    }

    /** Taps [open], then 保存 in PuzzleSaveDialog's question. */
    private fun agree(open: () -> Unit) {
        // open may be any action that shows the save question; the cast fails if the latest dialog
        // is another kind.
        open()
        (ShadowDialog.getLatestDialog() as PuzzleSaveDialog).findViewById<View>(R.id.tv_dialog_sure).performClick()
    }
}
