/*
 * Lists the images in MediaStore's external image collection and keeps only files that still exist
 * and end in jpg, png, jpeg or bmp, in any letter case. The tapped image is then handed to
 * KFSJLFMSY. Loading starts from the checkPermisssion callback in initView, or from
 * onActivityResult once all-files access is granted on Android 11 and later. Both paths feed the
 * shared paths list, and toPreview reads from that list by adapter position.
 */
package com.calrinix.skemsggs.jofemmg

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amwemt.wmwgrg.ImageBean
import com.daowekrs.awkejnmg.Photo
import com.valbelio.awkelrg.checkPermisssion
import com.valbelio.awkelrg.loadInter
import com.valbelio.awkelrg.manageExternalStorageRequestCode
import com.valbelio.awkelrg.permissionExternal
import com.iwurjiw.erklw.AlbumAdapter
import com.siruhfs.admnmsg.SpUtil
import com.siruhfs.admnmsg.DateUtil
import com.siruhfs.admnmsg.ViewUtil
import com.calrinix.skemsggs.anbanfse.BaseActivity
import com.zs.tool.stytem.R
import java.io.File

class KFSJLFMSX : BaseActivity() {
    /**
     * toPreview indexes this list with the adapter position, so its order must match the list
     * passed to mAdapter in getSystemPhotoList.
     */
    private var paths: MutableList<ImageBean> = mutableListOf()
    /**
     * Created on first use, but only attached to the RecyclerView at the end of
     * getSystemPhotoList. Until then, taps cannot reach toPreview.
     */
    private val mAdapter: AlbumAdapter by lazy { AlbumAdapter(this@KFSJLFMSX) }
    override fun setLayoutId(): Int {
        return R.layout.duod_activity_photo_album
    }
    override fun initView(savedInstanceState: Bundle?) {
        SpUtil.set("isFirst", true)
        SpUtil.set("isFirstHome", true)
        findViewById<RecyclerView>(R.id.rv_photo_album).setBackgroundColor(resources.getColor(R.color.beat_eiob))
        ViewUtil.setPaddingSmart(this@KFSJLFMSX, findViewById<View>(R.id.ly_top_title))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        this.findViewById<RecyclerView>(R.id.rv_photo_album).setLayoutManager(LinearLayoutManager(this))
        // Images load only inside this callback, with request code 2, so the list stays empty
        // until the callback runs.
        checkPermisssion(this, permissionExternal, 2) {
            getSystemPhotoList(this)
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            toPreview(position)
        }
    }

    private fun toPreview(mposition: Int) {
        // Building the intent and switching screens happen inside the block passed to loadInter.
        loadInter(this,{
            var filePaths = arrayListOf<String>()
            // getSystemPhotoList always sets path on the entries it adds, so the non-null
            // assertion holds for them.
            filePaths.add(paths.get(mposition).path!!)
            val curTime = System.currentTimeMillis()
            val photo =
                Photo(filePaths, "格式转换", "格式转换"+ DateUtil.convertMsToDate1(curTime), "", 0, curTime)
            // The chosen file's format and name travel as separate extras alongside the Photo.
            val intent = Intent(this, KFSJLFMSY::class.java)
            intent.putExtra("photos", photo)
            intent.putExtra("format", paths.get(mposition).format)
            intent.putExtra("name", paths.get(mposition).name)
            startActivity(intent)
            // Finishing after the start removes this list from the back stack, so leaving
            // KFSJLFMSY does not return here.
            finish()
        })

    }

    override fun initData() {
    }

    fun getSystemPhotoList(context: Context) {
        // Clearing first means a second load, for example from onActivityResult, replaces the
        // entries instead of duplicating them.
        paths.clear()
        val mImageUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val mContentResolver: ContentResolver = context.getContentResolver()
        // Query all images; the extension filter below keeps jpg, png, jpeg and bmp
        val mCursor: Cursor? = mContentResolver.query(
            mImageUri, null,
            null,
            null, null
        )
        // For a null or empty cursor, only SDK levels below 14 close and return early. Otherwise
        // execution falls through, and an empty list still gets attached to the adapter.
        if (mCursor == null || mCursor.getCount() <= 0) {
            try {
                if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                    if (mCursor != null) {
                        mCursor.close()
                    }
                    return
                }
            } catch (e: Exception) {
            }
        }
        // The safe call makes a null cursor skip the loop entirely.
        while (mCursor?.moveToNext() == true) {
            // 获取图片的路径
            val path: String = mCursor
                .getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // The extension is the text after the last dot: "/x/pic.JPG" gives "JPG", which passes
            // the lowercase check below.
            val format: String = path.substring(path.lastIndexOf(".")+1, path.length)
            if(format.lowercase().equals("jpg")||format.lowercase().equals("png")||format.lowercase().equals("jpeg")||format.lowercase().equals("bmp")){
                val file = File(path)
                // Rows whose file is missing on disk are dropped.
                if (file.exists()) {
                    val photo = ImageBean()
                    photo.path = path
                    photo.name = file.name
                    if(file.name.lastIndexOf(".") != -1){
                        // The format comes from the file name with its case kept: "pic.PNG" gives
                        // "PNG".
                        photo.format = file.name.substring(file.name.lastIndexOf(".")+1, file.name.length)
                    }else{
                        photo.format = ""
                    }
                    paths.add(photo)
                }
            }

        }
        // Any exception while closing the cursor is ignored.
        try {
            mCursor?.close()
        } catch (e: Exception) {
        }
        // The adapter is attached only here, after the list is built.
        findViewById<RecyclerView>(R.id.rv_photo_album).adapter = mAdapter
        mAdapter.setNewInstance(paths)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            manageExternalStorageRequestCode -> {
                // The list reloads only on API 30 or later, and only when all-files access was
                // actually granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        getSystemPhotoList(this@KFSJLFMSX)
                    }
                }
            }
        }
    }
}
