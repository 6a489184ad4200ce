/*
 * Runs one server-side image effect on a local picture and lets the user save the output. initView
 * reads contentType and the path and shows the original. initData and the retry button call
 * runEffect, which base64-encodes the file off the main thread and calls stretchRestore in the
 * ViewModel scope. startObserve decodes the returned image into result and shows it, and save
 * passes result to saveToGallery. KFSJLFMTE and KFSJLFMTH reuse all of this unchanged.
 */
package com.calrinix.skemsggs.houdoanmsnmg.padsmfsrg

import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import com.calrinix.skemsggs.anbanfse.BaseVMActivity
import com.doaks.amensmg.LoadingDialog
import com.siruhfs.admnmsg.ToastUtil
import com.siruhfs.admnmsg.ViewUtil
import com.zs.tool.stytem.R
import com.zs.tool.stytem.vm.XTCameraViewModel
import com.zs.tool.stytem.vm.stretchRestore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File

/**
 * Image-effect result (contentType 11..18, "imageUri" = file path, "target_age" for 14): sends the
 * image through XTCameraViewModel.stretchRestore, shows the returned image and saves it.
 */
open class KFSJLFMTG : BaseVMActivity<XTCameraViewModel>() {
    private var contentType = 0
    private var imagePath: String? = null
    /**
     * Stays null until a response decodes, so save does nothing before that.
     */
    private var result: Bitmap? = null

    override fun setLayoutId() = R.layout.activity_kfsjlfmtg

    override fun initVM() = getViewModel<XTCameraViewModel>()

    override fun initView(savedInstanceState: Bundle?) {
        ViewUtil.setPaddingSmart(this, findViewById<View>(R.id.tg_top))
        ViewUtil.darkMode(this)
        contentType = intent.getIntExtra("contentType", 0)
        imagePath = intent.getStringExtra("imageUri")
        // A contentType that is not listed gives an empty title.
        findViewById<TextView>(R.id.tg_title).text = mapOf(11 to "漫画脸", 12 to "老照片修复", 13 to "智能变美",
            14 to "年龄变换", 15 to "黑白照上色", 16 to "人像抠图", 17 to "人像融合", 18 to "百变发型")[contentType].orEmpty()
        Glide.with(this).load(imagePath).into(findViewById<ImageView>(R.id.tg_image))
        findViewById<View>(R.id.tg_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tg_retry).setOnClickListener { runEffect() }
        findViewById<View>(R.id.tg_save).setOnClickListener { save() }
    }

    override fun initData() {
        runEffect()
    }

    override fun startObserve() {
        mViewModel.gxStretchRestoreData.observe(this) { res ->
            val bytes = res?.image?.let { runCatching { Base64.decode(it, Base64.DEFAULT) }.getOrNull() } ?: return@observe
            val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return@observe
            result = bmp
            val iv = findViewById<ImageView>(R.id.tg_image)
            // Clearing the Glide request first stops a pending load of the original from replacing
            // the result bitmap.
            Glide.with(this).clear(iv)
            iv.setImageBitmap(bmp)
            findViewById<View>(R.id.tg_save).isEnabled = true
        }
    }

    private fun runEffect() {
        val path = imagePath ?: return
        // The value from before the call is kept so the check afterwards can tell whether a new
        // response arrived.
        val before = mViewModel.gxStretchRestoreData.value
        val dialog = LoadingDialog(this)
        dialog.showDialog(supportFragmentManager)
        mViewModel.viewModelScope.launch {
            try {
                val body = withContext(Dispatchers.IO) {
                    hashMapOf<String, Any>("image" to Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP), "contentType" to contentType)
                }
                // Only age change (14) sends target_age; a missing extra sends 0.
                if (contentType == 14) body["target_age"] = intent.getIntExtra("target_age", 0)
                mViewModel.stretchRestore("effect", body)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine still stops when the ViewModel is
                // cleared; other exceptions fall through to the toast check below.
                throw e
            } catch (e: Exception) {
            }
            // The coroutine runs in the ViewModel scope and can outlive the activity, so a
            // destroyed screen skips both the dialog and the toast.
            if (isDestroyed) return@launch
            dialog.dismiss()
            // The call leaves the value unchanged on failure.
            val after = mViewModel.gxStretchRestoreData.value
            // The check compares identity: a new response object counts as success, while the same
            // object or a null image shows the toast.
            if (after === before || after?.image == null) ToastUtil.showShort("处理失败，请重试")
        }
    }

    private fun save() {
        val bmp = result ?: return
        if (saveToGallery(bmp, Bitmap.CompressFormat.JPEG, "jpg", "image/jpeg")) ToastUtil.showShort("图片保存成功")
    }
}

class KFSJLFMTE : KFSJLFMTG()

class KFSJLFMTH : KFSJLFMTG()

/** Writes [bmp] into DCIM/<app label> through MediaStore, as KFSJLFMTL saves. */
fun Activity.saveToGallery(bmp: Bitmap, format: Bitmap.CompressFormat, ext: String, mime: String): Boolean {
    val dir = packageManager.getApplicationLabel(applicationInfo).toString()
    val name = "IMG_${System.currentTimeMillis()}.$ext"
    val values = ContentValues()
    values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
    values.put(MediaStore.Images.Media.MIME_TYPE, mime)
    /**
     * On Q and later, MediaStore places the file by RELATIVE_PATH; before that, the folder is
     * created by hand and the full path goes into DATA.
     */
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/$dir")
    } else {
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), dir).apply { mkdirs() }
        values.put(MediaStore.Images.Media.DATA, File(folder, name).path)
    }
    val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
    /**
     * Returns the result of compress, or false when no output stream opens.
     */
    return contentResolver.openOutputStream(uri)?.use { bmp.compress(format, 100, it) } ?: false
}
