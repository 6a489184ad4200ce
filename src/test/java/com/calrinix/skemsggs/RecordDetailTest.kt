/*
 * Runs the record detail screen KFSJLFMSZ under Robolectric against a real XTRecordDb and checks
 * that page deletes, edits, additions, shares and renames are written back to the stored row. Each
 * test inserts a FileDaoBean made by bean() and opens the screen with that row id and a matching
 * Photo extra. It then acts through clicks and reads the row again, decoding its JSON columns with
 * kids() and images(). The screen writes asynchronously, so the assertions that follow an action
 * wait with waitFor for the expected state.
 */
package com.calrinix.skemsggs

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.calrinix.skemsggs.cawmsnfr.PhotoPreviewActivity
import com.calrinix.skemsggs.jofemmg.KFSJLFMSZ
import com.daowekrs.awkejnmg.Photo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.siruhfs.admnmsg.PathUtil
import com.zs.tool.stytem.R
import com.zs.tool.stytem.dao.FileDaoBean
import com.zs.tool.stytem.dao.XTRecordDb
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** KFSJLFMSZ, the record details, started with a row of the records table. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecordDetailTest {
    /**
     * Lazy, so the database is built from app only when a test first uses it.
     */
    private val db by lazy { XTRecordDb(app) }
    private val gson = Gson()

    /**
     * Images and child records are stored as Gson JSON text; when kids is null, fileDaoBeans is
     * left null and the column is NULL.
     */
    private fun bean(time: Long, images: List<String>, kids: List<FileDaoBean>? = null) = FileDaoBean().apply {
        title = "doc"; creatTime = time; this.images = gson.toJson(images); fileDaoBeans = kids?.let { gson.toJson(it) }
    }

    /**
     * Gson needs a TypeToken to recover the element type of a generic list.
     */
    private fun kids(json: String?): List<FileDaoBean> = gson.fromJson(json, object : TypeToken<List<FileDaoBean>>() {}.type)
    private fun images(json: String?): List<String> = gson.fromJson(json, object : TypeToken<List<String>>() {}.type)
    /**
     * Reads the row again on every call, so it shows what the screen last wrote; !! fails the test
     * if the row is gone.
     */
    private fun stored(id: Int) = images(db.query(id)!!.images)

    /**
     * level and time pick which record or nested child the screen works on; the nested-delete test
     * passes a child's depth and its creatTime.
     */
    private fun open(id: Int, paths: List<String>, level: Int = 0, time: Long = 5): KFSJLFMSZ {
        val photo = Photo(paths.toMutableList(), "文档扫描", "doc", "", level, time)
        val sz = start(KFSJLFMSZ::class.java, Intent(app, KFSJLFMSZ::class.java).putExtra("id", id).putExtra("photos", photo))
        // The screen is ready once it has loaded the record (creatTime set) or has closed itself,
        // as it does for a deleted row.
        waitFor { sz.fileDaoBean.creatTime != null || sz.isFinishing }
        return sz
    }

    /** 批量, then the given pages (none: 全选), then 删除. */
    private fun delete(sz: KFSJLFMSZ, vararg pages: Int) {
        click(sz.v(R.id.tv_right))
        if (pages.isEmpty()) click(sz.v(R.id.tv_right))
        pages.forEach { click(itemView(sz.v(R.id.ry_photo_choose), it).findViewById(R.id.iv_choose_state)) }
        click(sz.v(R.id.tv_delete), guarded = true)
    }

    /**
     * The number of pages the main grid shows.
     */
    private fun grid(sz: KFSJLFMSZ) = (sz.v(R.id.ry_photo) as RecyclerView).adapter!!.itemCount

    @Test
    fun deletesSomePagesThenTheRecord() {
        val p = (1..3).map { image("p$it.jpg") }
        val id = db.insert(bean(5, p))
        val sz = open(id, p)
        assertEquals(3, grid(sz))
        assertEquals(View.VISIBLE, sz.v(R.id.tv_add).visibility)

        // Deleting page index 1 of three must leave the first and third paths, in their order,
        // both in the table and in the grid.
        delete(sz, 1)
        // The right button's label returns to 批量 when batch mode ends after the delete.
        waitFor { sz.text(R.id.tv_right) == "批量" }
        assertEquals(listOf(p[0], p[2]), stored(id))
        assertEquals(2, grid(sz))

        // Deleting every page removes the whole row, sets the isrefresh preference and closes the
        // screen; reopening the deleted id then closes at once with a toast.
        delete(sz)
        waitFor { sz.isFinishing }
        assertNull(db.query(id))
        assertTrue(prefs.getBoolean("isrefresh", false))
        assertTrue(open(id, p).isFinishing)
        assertEquals("当前文件已被删除", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun editReplacesAndAddAppendsCameraShot() {
        val p = listOf(image("a.jpg"), image("b.jpg"))
        val id = db.insert(bean(5, p))
        val sz = open(id, p)
        click(sz.v(R.id.tv_edit))
        val edit = shadowOf(sz).nextStartedActivityForResult
        assertEquals(PhotoPreviewActivity::class.java.name, edit.intent.component!!.className)
        assertEquals(1008, edit.requestCode)
        assertTrue(edit.intent.getBooleanExtra("isEdit", false))
        // In the preview: delete page 1, then 完成 -> 保存 hands the remaining page back as 1009.
        val preview = start(PhotoPreviewActivity::class.java, edit.intent)
        click(preview.v(R.id.iv_delete))
        click(preview.v(R.id.ly_complte))
        click(preview.supportFragmentManager.findFragmentByTag("IdentifyTextDialog")!!.requireView().findViewById(R.id.tv_identify_save))
        assertEquals(1009, shadowOf(preview).resultCode)
        assertTrue(preview.isFinishing)
        // The preview deleted the first page, so only the second path is left.
        val c = p[1]
        // Robolectric passes no result between activities by itself, so the preview's result
        // intent is handed to the detail screen here.
        shadowOf(sz).receiveResult(edit.intent, 1009, shadowOf(preview).resultIntent)
        waitFor { stored(id) == listOf(c) }

        // With one page stored, the camera is asked for up to 19 shots with isagin 2; the limit
        // test below shows 20 pages as the cap.
        click(sz.v(R.id.tv_add))
        val add = shadowOf(sz).nextStartedActivityForResult
        assertEquals(600, add.requestCode)
        assertEquals(2, add.intent.getIntExtra("isagin", 0))
        assertEquals(19, add.intent.getIntExtra("isSelectorqNumber", 0))
        shadowOf(sz).receiveResult(add.intent, 601, shoot(add.intent))
        waitFor { stored(id).size == 2 }
        // The new shot is appended after the page that was kept rather than replacing it.
        assertEquals(c, stored(id)[0])
        assertEquals(2, grid(sz))
    }

    @Test
    fun shareAsPdfCopiesOpenAndRename() {
        // Sharing writes into a folder named after the app under PathUtil.rootPath, so the test
        // calls allFilesAccess first.
        allFilesAccess()
        // The second page has different dimensions (80 by 50), so the exports are checked with
        // pages of unequal size.
        val p = listOf(image("s1.jpg"), image("s2.jpg", 80, 50))
        val id = db.insert(bean(5, p))
        val sz = open(id, p)
        // Taps share, optionally types a file name into the dialog, then taps the chosen option.
        fun share(choice: Int, name: String? = null) {
            click(sz.v(R.id.tv_share), guarded = true)
            val v = (sz.supportFragmentManager.findFragmentByTag("ShareDialog") as DialogFragment).requireView()
            name?.let { v.findViewById<EditText>(R.id.et_share_name).setText(it) }
            click(v.findViewById(choice))
        }
        val dir = File(PathUtil.rootPath, app.getString(R.string.app_name))

        share(R.id.tv_share_pdf)
        val pdf = dir.listFiles { f -> f.name.endsWith(".pdf") }!!.single()
        // Counts the page objects in the raw PDF, one for each image; \b keeps /Type /Pages out of
        // the count, and ISO_8859_1 maps every byte to a char so binary streams decode.
        assertEquals(2, Regex("/Type\\s*/Page\\b").findAll(pdf.readText(Charsets.ISO_8859_1)).count())

        share(R.id.tv_share_album)
        // Saving to the album writes one PNG for each page and registers both with MediaStore.
        assertEquals(2, dir.listFiles { f -> f.name.endsWith(".png") }!!.size)
        app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { assertEquals(2, it.count) }

        share(R.id.tv_share_open)
        val send = shadowOf(sz).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        // The open option starts a chooser whose wrapped intent sends every page, in order, by
        // file name.
        assertEquals(listOf("s1.jpg", "s2.jpg"), send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.map { it.lastPathSegment })

        share(R.id.tv_share_rename, "合同")
        // A rename updates both the title bar and the stored title.
        waitFor { sz.text(R.id.tv_title) == "合同" }
        assertEquals("合同", db.query(id)!!.title)
    }

    @Test
    fun levelTwoAndOneDeletesRewriteNestedJson() {
        val g = listOf(image("g1.jpg"), image("g2.jpg"))
        val c0 = image("c0.jpg")
        // The root has two children: the first (creatTime 10) holds c0, and the second (11) holds
        // one grandchild (20) with g1 and g2.
        val id = db.insert(bean(5, emptyList(), listOf(bean(10, listOf(c0)), bean(11, emptyList(), listOf(bean(20, g))))))

        // Opening at level 2 with time 20 targets the grandchild, and deleting its page 0 must
        // rewrite the JSON two levels down to leave only g2, while the first child keeps its null
        // child list.
        delete(open(id, g, level = 2, time = 20), 0)
        waitFor { images(kids(kids(db.query(id)!!.fileDaoBeans)[1].fileDaoBeans)[0].images) == listOf(g[1]) }
        assertNull(kids(db.query(id)!!.fileDaoBeans)[0].fileDaoBeans)

        // Deleting every page of the level-1 child with creatTime 10 removes that child from the
        // root's list, which leaves only child 11 and its grandchild unchanged.
        val sz = open(id, listOf(c0), level = 1, time = 10)
        delete(sz)
        waitFor { sz.isFinishing }
        val left = kids(db.query(id)!!.fileDaoBeans).single()
        assertEquals(11L, left.creatTime)
        assertEquals(listOf(g[1]), images(kids(left.fileDaoBeans)[0].images))
    }

    @Test
    fun addStopsAtTwentyPages() {
        // Nineteen copies of one path, one short of the 20-page cap.
        val p = List(19) { image("n.jpg") }
        val id = db.insert(bean(5, p))
        val sz = open(id, p)
        click(sz.v(R.id.tv_add))
        val add = shadowOf(sz).nextStartedActivityForResult
        shadowOf(sz).receiveResult(add.intent, 601, Intent().putExtra("photos", Photo(mutableListOf(image("m.jpg")))))
        waitFor { stored(id).size == 20 }
        // At 20 pages the add button is hidden; a tap on it starts nothing and only shows the
        // limit toast.
        assertEquals(View.GONE, sz.v(R.id.tv_add).visibility)
        click(sz.v(R.id.tv_add), guarded = true)
        assertNull(shadowOf(sz).nextStartedActivityForResult)
        assertEquals("当前已有20张图片，不可继续添加", ShadowToast.getTextOfLatestToast())
    }
}
