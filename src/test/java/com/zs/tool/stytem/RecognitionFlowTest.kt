/*
 * Runs each recognition from the preview screen against a MockWebServer. The tap on
 * tv_immediate_verification shows dialogGX, and the app posts the page's Base64 as an "image" form
 * field to /api/<path>. On an answer it opens ResultActivity with request 777. Saving there
 * returns 778, after which the preview returns 999, finishes and exactly one record is stored,
 * while backing out returns 779 and stores nothing. Failures end in a toast or a KnowTipDialog
 * instead of a result screen. Each test has its own server, whose URL replaces
 * XTRetrofitClient.baseUrl before any screen is built.
 */
package com.zs.tool.stytem

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.TextView
import com.calrinix.skemsggs.image
import com.calrinix.skemsggs.waitFor
import com.calrinix.skemsggs.cawmsnfr.PhotoPreviewActivity
import com.calrinix.skemsggs.cawmsnfr.ResultActivity
import com.daowekrs.awkejnmg.Photo
import com.doaks.amensmg.CommonTipDialog
import com.doaks.amensmg.KnowTipDialog
import com.google.gson.Gson
import com.zs.tool.stytem.apiall.XTRetrofitClient
import com.zs.tool.stytem.dao.XTRecordDb
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.koin.core.context.GlobalContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URLDecoder

/** Preview -> 立即识别/核验 -> ViewModel -> repository -> data source -> Retrofit -> result screen -> save. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecognitionFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One server per test instance: started in setUp, shut down in tearDown.
     */
    private val server = MockWebServer()
    private lateinit var image: File
    /**
     * A getter rather than a stored value, so each read fetches the database from the current Koin
     * container.
     */
    private val db get() = GlobalContext.get().get<XTRecordDb>()

    @Before
    fun setUp() {
        server.start()
        XTRetrofitClient.baseUrl = server.url("/").toString()
        // image() writes a 40 by 30 grey JPEG into filesDir; the same file is read back later to
        // build the expected request body.
        image = File(image("page.jpg"))
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * The preview is built directly from an intent holding a Photo of the given paths and the
     * contentType, the same extras the camera sends.
     */
    private fun preview(type: Int, vararg paths: String) = Robolectric.buildActivity(
        PhotoPreviewActivity::class.java, Intent(app, PhotoPreviewActivity::class.java)
            .putExtra("photos", Photo(paths.toMutableList())).putExtra("contentType", type)
    ).setup().get()

    /** Taps the button with one answer queued; returns once the loading dialog has closed. */
    private fun recognise(type: Int, body: String, code: Int = 200): PhotoPreviewActivity {
        server.enqueue(MockResponse().setResponseCode(code).setBody(body))
        val preview = preview(type, image.path)
        preview.findViewById<View>(R.id.tv_immediate_verification).performClick()
        // The tap adds dialogGX right away; waiting until it is removed marks the end of the
        // request and of its handling.
        assertTrue(preview.dialogGX!!.isAdded)
        waitFor { !preview.dialogGX!!.isAdded }
        return preview
    }

    private fun job(type: Int, path: String, body: String, typeResult: Int, key: String, shown: String) {
        val preview = recognise(type, body)
        val request = server.takeRequest()
        assertEquals("/api/$path", request.path)
        val base64 = Base64.encodeToString(image.readBytes(), Base64.NO_WRAP)
        // The body is form-encoded, so URLDecoder undoes the escapes of Base64's + / and = before
        // comparing with the NO_WRAP encoding, which has no line breaks.
        assertEquals("image=$base64", URLDecoder.decode(request.body.readUtf8(), "UTF-8"))

        val started = shadowOf(preview).nextStartedActivityForResult
        assertEquals(777, started.requestCode)
        assertEquals(ResultActivity::class.java.name, started.intent.component!!.className)
        assertEquals(typeResult, started.intent.getIntExtra("typeResult", -1))
        assertTrue(started.intent.hasExtra(key))
        // typeResult decides whether the image goes along: car7 (typeResult 2) and seal8 (3) pass
        // the page path and show res_image, while redWine3 (0) passes no "image" extra and hides
        // it.
        assertEquals(if (typeResult >= 2) image.path else null, started.intent.getStringExtra("image"))

        val result = Robolectric.buildActivity(ResultActivity::class.java, started.intent).setup().get()
        assertTrue(result.findViewById<TextView>(R.id.res_content).text.contains(shown))
        assertEquals(typeResult >= 2, result.findViewById<View>(R.id.res_image).visibility == View.VISIBLE)
        result.findViewById<View>(R.id.res_save).performClick()
        assertEquals(778, shadowOf(result).resultCode)

        // The 778 result is delivered by hand; the record is written asynchronously, so waitFor
        // polls query(1) until it returns a row.
        shadowOf(preview).receiveResult(started.intent, 778, null)
        assertEquals(999, shadowOf(preview).resultCode)
        assertTrue(preview.isFinishing)
        val record = waitFor { db.query(1) }
        assertEquals(type, record.type)
        // These recognitions store an empty cardType and the single page as a one-element JSON
        // array, and an empty query(2) shows the save ran once.
        assertEquals("", record.cardType)
        assertEquals(Gson().toJson(listOf(image.path)), record.images)
        assertTrue(record.creatTime!! > 0)
        assertNull(db.query(2))
    }

    /**
     * Each job call passes the preview type, the API path, the server's body, the expected
     * typeResult, the extra that must carry the result, and a line the result screen must show.
     */
    @Test
    fun businessLicence4() = job(4, "business_license/businessLicense",
        """{"log_id":1,"words_result":{"单位名称":{"words":"示例有限公司"},"法人":{"words":"张三"}}}""",
        1, "businessLicenseResult", "单位名称: 示例有限公司")

    @Test
    fun redWine3() = job(3, "red_wine/redWine",
        """{"log_id":2,"result":{"hasdetail":1,"wineNameCn":"赤霞珠干红","countryCn":"法国"}}""",
        0, "redWineResult", "中文名: 赤霞珠干红")

    @Test
    fun car7() = job(7, "car/carIdenty",
        """{"log_id":3,"result":[{"name":"示例轿车","score":0.93,"year":"2020"}]}""",
        2, "carResult", "车型: 示例轿车")

    @Test
    fun seal8() = job(8, "seal/sealIdenty",
        """{"result_num":1,"result":[{"type":"圆形章","major":{"words":"示例公司专用章","probability":0.9},"minor":[]}]}""",
        3, "sealResult", "主文字: 示例公司专用章")

    @Test
    fun carCertificate9() = job(9, "car_quality/carQuality",
        """{"log_id":5,"words_result":{"车辆品牌":{"words":"示例牌"}}}""",
        4, "carQualityResult", "车辆品牌: 示例牌")

    @Test
    fun serverFailureToastsAndClosesTheDialogEachTime() {
        // A 500 with body "{}" for type 7 ends in a toast and no result screen.
        val preview = recognise(7, "{}", 500)
        assertEquals("无识别结果", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(preview).nextStartedActivityForResult)
        // A second failure leaves the LiveData at null again: the observer still hears it.
        server.enqueue(MockResponse().setResponseCode(500))
        // The 600 ms pause lets the second tap through the 500 ms double-click guard that
        // TestKit's click also waits out.
        Thread.sleep(600)
        preview.findViewById<View>(R.id.tv_immediate_verification).performClick()
        waitFor { !preview.dialogGX!!.isAdded }
        // The toast count covers the whole test, so 2 means exactly one toast for each failure and
        // no extra.
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun noWineDetailOrNoLicenceShowsTheTipDialog() {
        // hasdetail 0 opens the tip dialog instead of the result screen; a failed licence check
        // does the same, unlike the toast for type 7.
        val wine = recognise(3, """{"log_id":1,"result":{"hasdetail":0}}""")
        assertTrue(ShadowDialog.getLatestDialog() is KnowTipDialog && ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(wine).nextStartedActivityForResult)
        // Dismissing the wine tip means the isShowing check that follows can only pass for a
        // dialog the licence failure opens.
        ShadowDialog.getLatestDialog().dismiss()
        val licence = recognise(4, "{}", 500)
        assertTrue(ShadowDialog.getLatestDialog() is KnowTipDialog && ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(licence).nextStartedActivityForResult)
    }

    @Test
    fun leavingTheResultUnsavedStoresNothing() {
        val preview = recognise(9, """{"log_id":5,"words_result":{"车辆品牌":{"words":"示例牌"}}}""")
        val started = shadowOf(preview).nextStartedActivityForResult
        val result = Robolectric.buildActivity(ResultActivity::class.java, started.intent).setup().get()
        result.onBackPressed()
        // Backing out gives 779, yet the preview still answers 999; idling the looper lets any
        // queued write land before query(1) is checked.
        assertEquals(779, shadowOf(result).resultCode)
        shadowOf(preview).receiveResult(started.intent, 779, null)
        assertEquals(999, shadowOf(preview).resultCode)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(db.query(1))
    }

    @Test
    fun pageCounterDeleteAndBackAsksFirst() {
        // Three pages make it possible to tell from the remaining paths which page each action
        // removed.
        val paths = (1..3).map { image("p$it.jpg", color = Color.BLUE) }
        val preview = preview(4, *paths.toTypedArray())
        val counter = preview.findViewById<TextView>(R.id.tv_photo_number)
        assertEquals("1/3", counter.text)
        preview.findViewById<View>(R.id.iv_next_photo).performClick()
        assertEquals("2/3", counter.text)
        preview.findViewById<View>(R.id.iv_delete).performClick()
        // Delete removes the page shown, p2, from both the adapter and marketPhotos; the counter
        // stays at position 2, now showing p3 out of 2.
        assertEquals("2/2", counter.text)
        assertEquals(listOf(paths[0], paths[2]), preview.mAdapter.data)
        assertEquals(listOf(paths[0], paths[2]), preview.marketPhotos!!.paths)
        // 重拍 drops the shown page from both lists once confirmed.
        preview.findViewById<View>(R.id.tv_right).performClick()
        (ShadowDialog.getLatestDialog() as CommonTipDialog).findViewById<View>(R.id.tv_dialog_confirm).performClick()
        // Confirming the retake dropped p3, the page shown at position 2, leaving only p1.
        assertEquals("1/1", counter.text)
        assertEquals(listOf(paths[0]), preview.marketPhotos!!.paths)

        preview.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as CommonTipDialog
        assertEquals("返回将放弃已拍摄页面，确认返回吗？", dialog.findViewById<TextView>(R.id.tv_dialog_content).text)
        // Back with pages only opens the question; the screen finishes only after the confirm tap.
        assertFalse(preview.isFinishing)
        dialog.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        assertTrue(preview.isFinishing)
    }
}
