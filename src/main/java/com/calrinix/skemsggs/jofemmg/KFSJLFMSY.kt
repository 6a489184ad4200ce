/*
 * Converts one image to JPG, PNG or WEBP. It takes the first path of the "photos" extra, previews
 * it with Glide and preselects the radio button named by the "format" extra. On save it decodes
 * the file, writes a copy into the app-name folder under PathUtil.rootPath and also passes the
 * bitmap to saveToGallery.
 */
package com.calrinix.skemsggs.jofemmg

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import com.bumptech.glide.Glide
import com.calrinix.skemsggs.anbanfse.BaseActivity
import com.calrinix.skemsggs.houdoanmsnmg.padsmfsrg.saveToGallery
import com.daowekrs.awkejnmg.Photo
import com.siruhfs.admnmsg.ToastUtil
import com.siruhfs.admnmsg.ViewUtil
import com.siruhfs.admnmsg.PathUtil
import com.zs.tool.stytem.R
import java.io.File
import java.io.FileOutputStream

/** Format conversion of one image ("photos" paths[0]): saves a JPG / PNG / WEBP copy. */
class KFSJLFMSY : BaseActivity() {
    private var path: String? = null

    override fun setLayoutId() = R.layout.activity_kfsjlfmsy

    override fun initView(savedInstanceState: Bundle?) {
        ViewUtil.setPaddingSmart(this, findViewById<View>(R.id.sy_top))
        ViewUtil.darkMode(this)
        path = intent.getParcelableExtra<Photo>("photos")?.paths?.firstOrNull()
        Glide.with(this).load(path).into(findViewById<ImageView>(R.id.sy_image))
        // The match ignores case, and "jpeg" selects the JPG button; an unknown or missing format
        // leaves the group unchecked.
        when (intent.getStringExtra("format")?.lowercase()) {
            "jpg", "jpeg" -> R.id.sy_jpg
            "png" -> R.id.sy_png
            "webp" -> R.id.sy_webp
            else -> null
        }?.let { findViewById<RadioGroup>(R.id.sy_group).check(it) }
        findViewById<View>(R.id.sy_back).setOnClickListener { finish() }
        findViewById<View>(R.id.sy_save).setOnClickListener { save() }
    }

    override fun initData() {
    }

    private fun save() {
        val (format, ext) = when (findViewById<RadioGroup>(R.id.sy_group).checkedRadioButtonId) {
            R.id.sy_jpg -> Bitmap.CompressFormat.JPEG to "jpg"
            R.id.sy_png -> Bitmap.CompressFormat.PNG to "png"
            R.id.sy_webp -> Bitmap.CompressFormat.WEBP to "webp"
            else -> {
                ToastUtil.showShort("请选择格式")
                return
            }
        }
        // This is null when no path was passed or the file cannot be decoded, and both cases end
        // in the failure toast.
        val bmp = path?.let { BitmapFactory.decodeFile(it) }
        if (bmp == null) {
            ToastUtil.showShort("保存失败")
            return
        }
        // Only the last extension is dropped: "scan.page.png" becomes "scan.page", and a name
        // without a dot stays whole.
        val name = (intent.getStringExtra("name") ?: "IMG").substringBeforeLast('.')
        val dir = File(PathUtil.rootPath, getString(R.string.app_name)).apply { mkdirs() }
        // Saves at quality 100; PNG is lossless and ignores the quality value. The millisecond
        // timestamp keeps saves made at different times from overwriting each other.
        FileOutputStream(File(dir, "${name}_${System.currentTimeMillis()}.$ext")).use { bmp.compress(format, 100, it) }
        // The MIME type follows the extension: jpg gives image/jpeg, while png and webp give
        // image/png and image/webp.
        saveToGallery(bmp, format, ext, if (ext == "jpg") "image/jpeg" else "image/$ext")
        ToastUtil.showShort("保存成功")
    }
}
