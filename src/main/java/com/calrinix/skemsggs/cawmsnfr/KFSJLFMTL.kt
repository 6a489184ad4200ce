/*
 * Shows the images whose paths arrive in the "imageUriList" intent extra in a vertical list. Once
 * the user confirms, it joins them into one bitmap and saves that bitmap to an album folder named
 * after the app under DCIM. The close button, the save button and Back each open a
 * PuzzleSaveDialog, and agreeing goes through loadFullNoAdDialog to save(). save() does the
 * joining inside AsyncUtil.runAsync behind a progress dialog. Before Android Q the bitmap is
 * written as a PNG file and then media-scanned; from Q on it is written as a JPEG through
 * MediaStore.
 */
package com.calrinix.skemsggs.cawmsnfr

import android.app.Activity
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valbelio.awkelrg.loadFullNoAdDialog
import com.doaks.amensmg.PuzzleSaveDialog
import com.iwurjiw.erklw.PuzzleAdapter
import com.siruhfs.admnmsg.AsyncUtil
import com.siruhfs.admnmsg.ClickUtil
import com.siruhfs.admnmsg.ToastUtil
import com.siruhfs.admnmsg.ViewUtil
import com.siruhfs.admnmsg.MediaScanUtil
import com.calrinix.skemsggs.anbanfse.BaseActivity
import com.zs.tool.stytem.R
import com.zs.tool.stytem.util.puzzle.BitmapUtils
import com.zs.tool.stytem.util.puzzle.PuzzleCallback

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class KFSJLFMTL: BaseActivity() {

    /**
     * Renders the selected images; it gets its list in initData.
     */
    private val QTPuzzleAdapter = PuzzleAdapter()

    /**
     * Holds the most recently opened save dialog; each click on close or save, and each Back
     * press, replaces it with a new instance.
     */
    private var puzzleDialog: PuzzleSaveDialog? = null

    /**
     * save() treats each entry as a file path. It is null when the intent has no such extra, and
     * save() then treats it as an empty list.
     */
    private var imageUrisList: ArrayList<String>? = null

    override fun setLayoutId() = R.layout.qt_activity_puzzle


    override fun initView(savedInstanceState: Bundle?) {
        imageUrisList = intent?.getStringArrayListExtra("imageUriList")

        ViewUtil.setPaddingSmart(this, findViewById(R.id.puzzle_rl))

        ViewUtil.darkMode(this)

        // Close uses dialog mode 1: agreeing saves, and cancelling leaves the screen without
        // saving.
        ClickUtil.doubleClick(findViewById(R.id.puzzle_close), object : ClickUtil.OnEvent {
            override fun onEventClick() {
                puzzleDialog = PuzzleSaveDialog(this@KFSJLFMTL, 1)
                if (puzzleDialog != null) {
                    puzzleDialog?.setOnSureListener(object : PuzzleSaveDialog.OnClickListener{
                        override fun onClickAgree() {
                            toLoadVideo()
                        }

                        override fun onClickCancel() {
                            finish()
                        }
                    })
                    puzzleDialog?.show()
                }
            }
        })

        // Save uses mode 0: cancelling only dismisses the dialog and keeps the user on this
        // screen.
        ClickUtil.doubleClick(findViewById(R.id.puzzle_save), object : ClickUtil.OnEvent {
            override fun onEventClick() {
                puzzleDialog = PuzzleSaveDialog(this@KFSJLFMTL, 0)
                if (puzzleDialog != null) {
                    puzzleDialog?.setOnSureListener(object : PuzzleSaveDialog.OnClickListener{
                        override fun onClickAgree() {
                            toLoadVideo()
                        }

                        override fun onClickCancel() {
                        }
                    })
                    puzzleDialog?.show()
                }
            }
        })
    }

    /**
     * save() is called only from inside the block handed to loadFullNoAdDialog, so when the
     * joining starts depends on when that helper runs the block.
     */
    internal fun toLoadVideo() {
        loadFullNoAdDialog {
            save()
        }
    }

    override fun initData() {
        findViewById<RecyclerView>(R.id.puzzle_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.puzzle_recycler).itemAnimator = null
        findViewById<RecyclerView>(R.id.puzzle_recycler).adapter = QTPuzzleAdapter

        // Receives the list read in initView, which may be null if the intent carried none.
        QTPuzzleAdapter.setList(imageUrisList)
    }

    /**
     * Shows the progress dialog, then turns each path into a file Uri and asks
     * BitmapUtils.puzzleUri to join them into one bitmap, which the PuzzleCallback writes out. The
     * callback's onFail and the task's onFailure both clear the progress dialog and show the same
     * failure toast. The task's onSuccess shows a success toast, returns RESULT_OK and finishes.
     */
    private fun save() {
        showProgressDialog(R.string.fyhmb)
        AsyncUtil.runAsync {
                val uriArrayList = ArrayList<Uri>()
                // For example, two paths give two file Uris in the same order, and that order is
                // the order handed to puzzleUri.
                for (path in imageUrisList.orEmpty()) {
                    val uri = Uri.fromFile(File(path))
                    uriArrayList.add(uri)
                }
                BitmapUtils.puzzleUri(
                    this@KFSJLFMTL,
                    uriArrayList,
                    object : PuzzleCallback() {
                        override fun onSuccess(bitmap: Bitmap?) {
                            super.onSuccess(bitmap)
                            // A null bitmap saves nothing and raises no error here.
                            if (bitmap != null) {
                                val dir: String
                                try {
                                    val packageManager = packageManager
                                    val applicationInfo =
                                        packageManager.getApplicationInfo(
                                            packageName,
                                            0
                                        )
                                    // The app's label is used as the album folder name under DCIM
                                    dir = packageManager.getApplicationLabel(applicationInfo) as String
                                    // Before Android Q the file goes straight into the public DCIM
                                    // folder; from Q on, MediaStore's RELATIVE_PATH places it.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                                        saveBitmapBeforeAndroidQ(dir, bitmap)
                                    else
                                        saveBitmapAndroidQ(this@KFSJLFMTL, dir, bitmap)
                                } catch (e: PackageManager.NameNotFoundException) {
                                    // A missing package only logs the trace here; the exception
                                    // does not reach the task's onFailure.
                                    e.printStackTrace()
                                }
                            }
                        }

                        override fun onFail(e: Exception?) {
                            super.onFail(e)
                            dismissProgressDialog()
                            ToastUtil.showShort("图片过大，请重新选择图片")
                        }
                    })
            }.onSuccess { t ->
                dismissProgressDialog()
                ToastUtil.showShort("图片保存成功")
                // Tells the caller the image was saved before closing.
                setResult(Activity.RESULT_OK)
                finish()
            }.onCompleted {
                dismissProgressDialog()
            }.onFailure {
                dismissProgressDialog()
                ToastUtil.showShort("图片过大，请重新选择图片")
            }
    }

    /**
     * Back does not close directly. It shows the same mode-1 dialog as the close button, so
     * leaving takes either a cancel or an agree that leads to a successful save.
     */
    override fun onBackPressed() {
        puzzleDialog = PuzzleSaveDialog(this, 1)
        if (puzzleDialog != null) {
            puzzleDialog?.setOnSureListener(object : PuzzleSaveDialog.OnClickListener {
                override fun onClickAgree() {
                    toLoadVideo()
                }

                override fun onClickCancel() {
                    finish()
                }
            })
            puzzleDialog?.show()
        }
    }

    /**
     * Writes the bitmap as a lossless PNG into DCIM/<dir> and then hands the file to MediaScanUtil
     * so it can be picked up by the media index; the quality value 100 has no effect for PNG.
     */
    internal fun saveBitmapBeforeAndroidQ(
        dir: String,
        bitmap: Bitmap
    ) {
        val path = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM
        ).toString() + File.separator + dir
        val file = File(path)
        // Writes only if the album folder already exists or can be created; otherwise, and when
        // writing fails, an IOException goes on to the save task, which then reports the failure.
        if (file.isDirectory || file.mkdirs()) {
            // createTempFile puts a generated unique part between IMG_ and .png, so repeated saves
            // do not overwrite each other.
            val imageFile = File.createTempFile("IMG_", ".png", file)
            val fosFile = FileOutputStream(imageFile)
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fosFile)
                fosFile.flush()
            } finally {
                fosFile.close()
            }
            MediaScanUtil.refresh(applicationContext, imageFile)

            return
        }
        throw IOException("cannot create $path")
    }

    // Saves through MediaStore into DCIM/<dir>
    internal fun saveBitmapAndroidQ(
        act: Activity,
        dir: String,
        bmp: Bitmap
    ) {
        // A millisecond timestamp forms the name, as in IMG_<millis>.jpg, so two saves within the
        // same millisecond would get the same display name.
        val DISPLAY_NAME = "IMG_" + System.currentTimeMillis() + ".jpg"
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, DISPLAY_NAME)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/$dir")
        val resolver = act.contentResolver
        // Uses external storage when it is mounted, otherwise internal. If the insert returns
        // null, or writing fails (the half-made entry is then removed), an IOException goes on to
        // the save task, which then reports the failure.
        val insertUri = resolver.insert(
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            else
                MediaStore.Images.Media.INTERNAL_CONTENT_URI, values)
                ?: throw IOException("MediaStore refused $DISPLAY_NAME")
        var os: OutputStream? = null
        try {
            os = resolver.openOutputStream(insertUri)
            // JPEG at quality 100 keeps as much detail as JPEG allows. Unlike the pre-Q path, no
            // media scan follows, because the entry was created through MediaStore itself.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, os!!)
            if (os != null) {
                os.flush()
                os.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            resolver.delete(insertUri, null, null)
            throw e
        } finally {
            os?.close()
        }
    }
}
