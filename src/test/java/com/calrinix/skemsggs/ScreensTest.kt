/*
 * Starts single screens under Robolectric with the extras they read and checks what they write or
 * start next. The screens covered are the album list and KFSJLFMSY's format conversion, the
 * KFSJLFMSO grid, the KFSJLFMSS camera in card and document modes, and the crop, watermark, rotate
 * and retake tools of PhotoPreviewActivity. Images come from the image helper or are drawn in the
 * test, and results are checked by decoding output files or by reading started intents. NATIVE
 * graphics mode makes bitmap decoding and pixels real, and the size and colour asserts depend on
 * that.
 */
package com.calrinix.skemsggs

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.graphics.BitmapFactory
import android.graphics.Color
import android.provider.MediaStore.Images.Media
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.core.graphics.drawable.toBitmap
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calrinix.skemsggs.cawmsnfr.KFSJLFMSS
import com.calrinix.skemsggs.cawmsnfr.PhotoPreviewActivity
import com.calrinix.skemsggs.jofemmg.KFSJLFMSO
import com.calrinix.skemsggs.jofemmg.KFSJLFMSX
import com.calrinix.skemsggs.jofemmg.KFSJLFMSY
import com.daowekrs.awkejnmg.Photo
import com.iwurjiw.erklw.CardTypeAdapter
import com.siruhfs.admnmsg.PathUtil
import com.zs.tool.stytem.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Format conversion, constellations, card-mode camera and the preview's tools, started with their extras. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreensTest {
    /**
     * The camera permission is granted before start so the screen opens without asking;
     * contentType picks the mode, 0 for document and 1 for card in these tests.
     */
    private fun camera(type: Int): KFSJLFMSS {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        return start(KFSJLFMSS::class.java, Intent(app, KFSJLFMSS::class.java).putExtra("contentType", type))
    }

    private fun snap(cam: KFSJLFMSS, shots: Int) {
        click(cam.v(R.id.take_photo_button), guarded = true)
        // A shot is done when the counter shows the new total or, on the last shot a mode allows,
        // when the next activity has been started instead.
        waitFor { cam.text(R.id.tv_phone_number) == "$shots" || shadowOf(cam).peekNextStartedActivity() != null }
    }

    /**
     * Identifies the card guide overlay by the resource id its drawable was created from.
     */
    private fun overlay(cam: KFSJLFMSS) = shadowOf((cam.v(R.id.iv_market) as ImageView).drawable).createdFromResId
    private fun pages(next: Intent) = next.getParcelableExtra<Photo>("photos")!!.paths!!

    /**
     * card is passed both inside the Photo and as the cardType extra.
     */
    private fun preview(type: Int, paths: List<String>, card: String? = null) = start(PhotoPreviewActivity::class.java,
        Intent(app, PhotoPreviewActivity::class.java).putExtra("photos", Photo(paths.toMutableList(), "t", "t", card))
            .putExtra("contentType", type).putExtra("cardType", card))

    /**
     * Decodes the file so that width and height can be compared as a pair.
     */
    private fun size(path: String) = BitmapFactory.decodeFile(path).let { it.width to it.height }

    @Test
    fun albumToFormatConversionSavesWebp() {
        allFilesAccess()
        // Inserts one 30 by 20 PNG into MediaStore so that the album lists exactly one item.
        val uri = app.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(Media.DISPLAY_NAME, "pic.png") })!!
        app.contentResolver.openOutputStream(uri)!!.use { Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(CompressFormat.PNG, 100, it) }
        val album = start(KFSJLFMSX::class.java, Intent())
        click(itemView(album.v(R.id.rv_photo_album), 0))
        val open = shadowOf(album).nextStartedActivity
        assertEquals("png", open.getStringExtra("format"))
        val name = open.getStringExtra("name")!!.removeSuffix(".png")

        val sy = start(KFSJLFMSY::class.java, open)
        assertEquals(R.id.sy_png, (sy.v(R.id.sy_group) as RadioGroup).checkedRadioButtonId)
        click(sy.v(R.id.sy_webp))
        click(sy.v(R.id.sy_save))
        // single() requires the save to have written exactly one file into the app folder.
        val out = File(PathUtil.rootPath, app.getString(R.string.app_name)).listFiles()!!.single()
        assertTrue(out.name, out.name.startsWith("${name}_") && out.name.endsWith(".webp"))
        // WebP files are RIFF containers, so the first four bytes identify the format.
        assertEquals("RIFF", String(out.readBytes().copyOf(4)))
        // The saved WebP must also be registered in MediaStore under its mime type.
        app.contentResolver.query(Media.EXTERNAL_CONTENT_URI, null, "mime_type = ?", arrayOf("image/webp"), null)!!.use { assertEquals(1, it.count) }
    }

    @Test
    fun albumWithoutMediaCursorListsNothing() {
        allFilesAccess()
        // The media query returns no cursor here, and the album must show an empty list rather
        // than fail.
        mediaStore({ null })
        val album = start(KFSJLFMSX::class.java, Intent())
        assertEquals(0, (album.v(R.id.rv_photo_album) as RecyclerView).adapter!!.itemCount)
    }

    @Test
    fun constellationTapStoresOneBasedPosition() {
        val so = start(KFSJLFMSO::class.java, Intent())
        val grid = so.v(R.id.recyclerView) as RecyclerView
        assertEquals(12, grid.adapter!!.itemCount)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        // Taps the fifth cell (index 4); the screen must store its position plus one, which is 5,
        // and then close.
        click(itemView(grid, 4))
        assertEquals(5, prefs.getInt("star_position", 0))
        assertTrue(so.isFinishing)
    }

    @Test
    fun cardModeIdCardStopsAtTwoWithBackGuide() {
        val cam = camera(1)
        assertEquals("银行卡 身份证 户口本 户口本(双拼) 护照 驾驶证 行驶证 卡证 卡证(双拼)", ((cam.v(R.id.ry_child_function) as RecyclerView).adapter as CardTypeAdapter).data.joinToString(" ") { it.type!! })
        // Card mode opens a dialog on start, and confirming it shows the card guide layer.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm))
        assertEquals(View.VISIBLE, cam.v(R.id.layout_card_market).visibility)
        // The overlay asserts compare mipmap ids: one for the default card type, another after the
        // second type (index 1) is chosen, and a third once the first side is shot.
        assertEquals(R.mipmap.qemmtoq_tvhttbs_gqxokh, overlay(cam))

        click(itemView(cam.v(R.id.ry_child_function), 1).findViewById(R.id.iv_card_bg))
        assertEquals(R.mipmap.dwtlbda_mpgu_pevu, overlay(cam))
        snap(cam, 1)
        assertEquals(R.mipmap.hjppv_apwjekr_tsovun, overlay(cam))
        // An ID card takes two shots; after the second, the camera starts the next screen with
        // request code 998 and both pages.
        snap(cam, 2)
        val next = shadowOf(cam).nextStartedActivityForResult
        assertEquals(998, next.requestCode)
        assertEquals("身份证", next.intent.getStringExtra("cardType"))
        assertEquals(2, pages(next.intent).size)
    }

    @Test
    fun documentModeMultiShot() {
        val cam = camera(0)
        // Document mode starts in single-shot mode with no guide overlay; in multi-shot mode shots
        // add up until tv_more_next is tapped.
        assertTrue(cam.v(R.id.rb_take_single).isSelected)
        assertNull((cam.v(R.id.iv_market) as ImageView).drawable)
        click(cam.v(R.id.rb_take_more))
        assertTrue(cam.v(R.id.rb_take_more).isSelected)
        snap(cam, 1)
        snap(cam, 2)
        click(cam.v(R.id.tv_more_next))
        assertEquals(2, pages(shadowOf(cam).nextStartedActivityForResult.intent).size)
    }

    @Test
    fun cropCutsTheFrameThenWatermarkGoesOntoMarketCopy() {
        val pv = preview(0, listOf(image("wide.jpg", 200, 100, Color.WHITE)))
        click(pv.v(R.id.tv_corp_photo))
        assertEquals(View.VISIBLE, pv.v(R.id.fl_crop).visibility)
        click(pv.v(R.id.iv_corp_complate))
        // The image is 200 by 100 and white; confirming the default crop frame gives 160 by 100,
        // so 40 pixels of width are trimmed and the full height is kept.
        assertEquals(160 to 100, size(pv.mAdapter.data[0]))

        click(pv.v(R.id.tv_wate_matermark))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_dialog_content).setText("仅供办理")
        // The shown bitmap is taken before saving so the test can check that the watermark step
        // leaves it unrecycled.
        val shown = (pv.mAdapter.getViewByPosition(0, R.id.iv_img_content) as ImageView).drawable.toBitmap()
        click(dialog.findViewById(R.id.tv_dialog_sure))
        assertFalse(shown.isRecycled)
        val marked = BitmapFactory.decodeFile(pv.marketPhotos!!.paths!![0])
        // On a white 160 by 100 image, a pixel among the 16000 with green below 200 can only come
        // from the drawn text; it % 160 and it / 160 walk the pixels row by row.
        assertTrue((0 until 16000).any { Color.green(marked.getPixel(it % 160, it / 160)) < 200 })
    }

    @Test
    fun rotateLeftTurnsTheExifUprightImage() {
        // Stored 200x100 with its left half red and EXIF "rotate 90": upright it is 100x200, red on top.
        val src = File(app.filesDir, "exif.jpg").path
        // Pixel i lies in column i % 200, so the first 100 columns of each row are red.
        val b = Bitmap.createBitmap(IntArray(20000) { if (it % 200 < 100) Color.RED else Color.BLUE }, 200, 100, Bitmap.Config.ARGB_8888)
        File(src).outputStream().use { b.compress(CompressFormat.JPEG, 95, it) }
        // EXIF orientation 6 means the image must be turned 90 degrees clockwise for display.
        ExifInterface(src).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        val turned = preview(5, listOf(src)).run { click(v(R.id.tv_to_left)); BitmapFactory.decodeFile(mAdapter.data[0]) }
        // Upright, the image is 100 by 200 with red on top; turning it left gives 200 by 100 with
        // red on the left, which holds only if the EXIF rotation is applied before turning.
        assertEquals(200 to 100, turned.width to turned.height)
        assertTrue(Color.red(turned.getPixel(20, 50)) > 200 && Color.blue(turned.getPixel(20, 50)) < 80)
    }

    @Test
    fun twoSidedRotatePanelKeepsCopyOnConfirm() {
        // The front image is 60 by 30, so one left turn confirmed must leave a 30 by 60 copy in
        // marketPhotos.
        val pv = preview(1, listOf(image("front.jpg", 60, 30), image("back.jpg")), "身份证")
        click(pv.v(R.id.tv_to_left_one))
        click(pv.v(R.id.tv_to_left_one_action))
        click(pv.v(R.id.iv_left_complate))
        assertEquals(View.VISIBLE, pv.v(R.id.nv_img_two).visibility)
        assertEquals(30 to 60, size(pv.marketPhotos!!.paths!![0]))
    }

    @Test
    fun retakeWritesShotAtShownPage() {
        val p = listOf(image("r0.jpg"), image("r1.jpg"))
        val pv = preview(0, p)
        // Moves to the second page, so the retake replaces index 1.
        click(pv.v(R.id.iv_next_photo))
        click(pv.v(R.id.tv_agin_shoot))
        val retake = shadowOf(pv).nextStartedActivityForResult
        assertEquals(600, retake.requestCode)
        assertEquals(1, retake.intent.getIntExtra("isagin", 0))
        // A retake asks for a single shot with isagin 1, unlike the add flow in the detail screen,
        // which sends isagin 2.
        assertEquals(1, retake.intent.getIntExtra("isSelectorqNumber", 0))
        val shot = pages(shoot(retake.intent).also { shadowOf(pv).receiveResult(retake.intent, 601, it) })
        // Only the shown page is replaced, and page 0 keeps its path.
        assertEquals(listOf(p[0], shot.single()), pv.mAdapter.data)
    }
}
