/*
 * Shows the device's stored images in a four-column grid, lets the user pick one (or shoot a new
 * one with the camera), and forwards the chosen file path to another screen chosen by the
 * "contentType" extra. initView reads the extras, attaches the adapter to dataList and asks for
 * storage permission; only a grant calls getSystemPhotoList, which fills dataList and refreshes
 * the grid. Taps on grid children update choosePicture, chooseOnePicUrlList and the adapter's own
 * selection together, so all three must be cleared and set in step. A camera shot comes back
 * through onActivityResult, which registers the file, preselects position 1 and reloads the list a
 * second later. The confirm button runs through loadInter before tosure dispatches on intentType.
 */
package com.calrinix.skemsggs.houdoanmsnmg.camewrm

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.valbelio.awkelrg.loadInter
import com.siruhfs.admnmsg.PermissionHelper
import com.siruhfs.admnmsg.ClickUtil
import com.siruhfs.admnmsg.ToastUtil
import com.siruhfs.admnmsg.SpUtil
import com.siruhfs.admnmsg.ViewUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import com.calrinix.skemsggs.anbanfse.BaseActivity
import com.doaks.amensmg.PermissionTipDialog
import com.calrinix.skemsggs.houdoanmsnmg.daowksg.AgeSelectDialog
import com.calrinix.skemsggs.houdoanmsnmg.padsmfsrg.KFSJLFMTE
import com.calrinix.skemsggs.houdoanmsnmg.padsmfsrg.KFSJLFMTG
import com.calrinix.skemsggs.houdoanmsnmg.padsmfsrg.KFSJLFMTH
import com.zs.tool.stytem.R

import org.greenrobot.eventbus.EventBus

import java.io.File

/**
 * 作用  进行选择图片
 */

class KFSJLFMTJ : BaseActivity() {
    /**
     * Created on the first type-14 confirm and reused afterwards; its listener is replaced on
     * every use.
     */
    private var ageSelectDialog: AgeSelectDialog? = null
    /**
     * showPermissionDialog creates it only when it is null, while showPermissionDialog2 replaces
     * it on every call.
     */
    private var wmPermissionsDialog: PermissionTipDialog? = null
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    val TAKEPICTURE = 1
    private var again :String? = null
    /**
     * When true, an EventBus string event is posted on a camera tap and after forwarding for types
     * 12, 13, 16, 18 and 11, but not for 14.
     */
    var isCameraToGallery=false
    var choosePicAdapter: ChoosePictureAdapter? = null

    /**
     * Read from "contentType" (default 1); handed to the adapter, chooses the target screen in
     * tosure, and the value 7 selects the two-picture branch in onActivityResult.
     */
    var intentType = 1

    /**
     * The adapter holds this same list, so clearing or adding here and then notifying redraws the
     * grid; after a load, index 0 is the header bean built with 4.
     */
    private val dataList: MutableList<ChoosePictureBean> = ArrayList()

    /**
     * Keys are adapter positions; every new selection clears the map first, so a tap leaves at
     * most one entry.
     */
    var choosePicture: MutableMap<Int, Boolean> = LinkedHashMap()

    /**
     * Filled only by onActivityResult when intentType is 7.
     */
    val chooseTwoPicUrlList: MutableList<String> = ArrayList()

    /**
     * Holds at most one path; tosure checks its size and reads index 0.
     */
    val chooseOnePicUrlList: MutableList<String> = ArrayList()

    public override fun setLayoutId(): Int {
        return R.layout.qt_choose_picture_activity_wm
    }
    /**
     * Both storage permissions come back as one combined result: a grant loads the photos, a
     * denial that can still show a rationale opens dialog mode 1 (retry), and any other denial
     * opens mode 2 (settings). onActivityResult also calls this to reload the list.
     */
    fun checkAndRequestPermission() {
        RxPermissions(this).requestEachCombined(*ss).subscribe { permission ->
            if (permission.granted) {
                getSystemPhotoList(this)
            } else if (permission.shouldShowRequestPermissionRationale) {
                showPermissionDialog(1)
            } else {
                showPermissionDialog(2)
            }
        }
    }

    /**
     * i picks what confirm does: 1 runs the request again, and any other value opens the app
     * settings.
     */
    private fun showPermissionDialog(i: Int) {
        if (wmPermissionsDialog == null) {
            wmPermissionsDialog = PermissionTipDialog(
                this,
                2
            )
        }
        // The listener is set again on every call so that it captures this call's i, even when the
        // dialog instance is reused.
        wmPermissionsDialog!!.setOnSelectButtonListener(object :
            PermissionTipDialog.OnSelectQuitListener {
            override fun sure() {
                if (i == 1) {
                    checkAndRequestPermission()
                } else {
                    PermissionHelper.GoToSetting(this@KFSJLFMTJ)
                }
            }
        })
        wmPermissionsDialog!!.show()
    }

    public override fun initView(savedInstanceState: Bundle?) {
        ViewUtil.setPaddingSmart(this, findViewById<View>(R.id.rl))
        ViewUtil.darkMode(this)
        intentType = intent.getIntExtra("contentType", 1)
        again = intent.getStringExtra("again")
        isCameraToGallery=intent.getBooleanExtra("isCameraToGallery",false)
        // Four columns in total; the span lookup below lets view type 2 fill three of them.
        val gridLayoutManager = GridLayoutManager(this, 4)
        gridLayoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.rv).layoutManager = gridLayoutManager
        // With the animator removed, notifyItemChanged on a selection redraws the cell without a
        // change animation.
        findViewById<RecyclerView>(R.id.rv).itemAnimator = null
        choosePicAdapter = ChoosePictureAdapter(this, dataList, intentType)
        findViewById<RecyclerView>(R.id.rv).setAdapter(choosePicAdapter)

        // The grid stays empty until the permission callback grants access and getSystemPhotoList
        // runs.
        checkAndRequestPermission()
        choosePicAdapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(
                gridLayoutManager: GridLayoutManager,
                viewType: Int,
                position: Int
            ): Int {
                // For example, view type 1 uses 1 of the 4 columns, type 2 uses 3, and any other
                // type uses 1.
                return if (viewType == 1) {
                    1
                } else if (viewType == 2) {
                    3
                } else {
                    1
                }
            }
        })

        // 用于点击事件
        choosePicAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val data = adapter.data[position] as ChoosePictureBean
            when (view.id) {
                R.id.iv_choose_pic -> {
                    // Tapping the selected position clears everything and redraws only that cell;
                    // tapping another position clears the old choice first, so the old cell also
                    // needs redrawing and the whole list is refreshed.
                    if (choosePicture.containsKey(position)) {
                        choosePicture.clear()
                        choosePicAdapter!!.deleteAllChoosePicture()
                        chooseOnePicUrlList.clear()
                        adapter.notifyItemChanged(position)
                    } else {
                        choosePicture.clear()
                        choosePicAdapter!!.deleteAllChoosePicture()
                        chooseOnePicUrlList.clear()
                        choosePicture[position] = true
                        chooseOnePicUrlList.add(data.url)
                        choosePicAdapter!!.setChooseOnePicture(position, true)
                        adapter.notifyDataSetChanged()
                    }
                }
                // The camera cell posts the optional event and then goes through the camera
                // permission check.
                R.id.iv_choose_camera -> {
                    if (isCameraToGallery){
                        EventBus.getDefault().post("111")
                    }
                    checkAndRequestPermission2()

                }
            }
        }
    }
    /**
     * Both storage permissions, requested together by checkAndRequestPermission.
     */
    val ss = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    private val ss2 = arrayOf(Manifest.permission.CAMERA)
    /**
     * The flag is saved before the system prompt appears, so only the first camera tap ever shows
     * it; later taps just check the grant and otherwise go to the settings dialog. Both denial
     * branches show that same dialog.
     */
    private fun checkAndRequestPermission2() {
        // 只在第一次弹出系统权限请求，之后检查权限或引导去设置
        if (!SpUtil.getBoolean("isHomeFragmentReqPer2")) {
            SpUtil.set("isHomeFragmentReqPer2", true)
            RxPermissions(this).requestEachCombined(*ss2).subscribe { permission ->
                if (permission.granted) {
                    toEditType()
                } else if (permission.shouldShowRequestPermissionRationale) {

                    showPermissionDialog2()

                } else {
                    showPermissionDialog2()
                }
            }
        } else {
            if (PermissionHelper.isGran(ss2, this)) {

                toEditType()
            } else {
                showPermissionDialog2()
            }
        }
    }

    private fun toEditType() {

        // The result returns under TAKEPICTURE, and onActivityResult reads its "imageUri" extra.
        val intent = Intent(this, KFSJLFMTI::class.java)
        intent.putExtra("isTake", true)

        startActivityForResult(intent, TAKEPICTURE)

    }

    /**
     * Always builds a fresh mode-1 dialog whose confirm opens the app settings, and replaces the
     * shared field with it.
     */
    private fun showPermissionDialog2() {

        wmPermissionsDialog = PermissionTipDialog(
            this,
            1
        )
        wmPermissionsDialog!!.setOnSelectButtonListener(object :
            PermissionTipDialog.OnSelectQuitListener {
            override fun sure() {
                PermissionHelper.GoToSetting(this@KFSJLFMTJ)
            }
        })
        wmPermissionsDialog!!.show()
    }

    /**
     * Returns the kept paths in cursor order, while dataList gets them reversed after the header.
     * For example, rows a.jpg, b.png, c.gif, d.JPEG keep [a, b, d], and dataList becomes [header,
     * d, b, a].
     */
    public fun getSystemPhotoList(context: Context): List<String>? {
        dataList.clear()
        val headBean = ChoosePictureBean(4)
        dataList.add(headBean)
        val photoPaths: MutableList<String> = ArrayList()
        val uriImages = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val cr = context.contentResolver
        val cursor = cr.query(uriImages, null, null, null, null)
        // A null or empty cursor returns null and leaves dataList holding only the header, without
        // notifying the adapter. The cursor is closed on both paths.
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // Takes the text after the last dot; a path with no dot gives lastIndexOf -1, so
                // the whole path is used, and it will not match.
                val oldPath = path.substring(path.lastIndexOf(".") + 1, path.length)
                val string = oldPath.toLowerCase()
                if (string == "jpg" || string == "png" || string == "jpeg" || string == "bmp") {
                    
                    // Rows whose file no longer exists on disk are skipped.
                    if (File(path).exists()) {
                        photoPaths.add(path)
                    }
                }

            }
            cursor.close()
            for (s in photoPaths.reversed()) {

                val bean = ChoosePictureBean(s, 1)
                dataList.add(bean)
            }
            choosePicAdapter?.notifyDataSetChanged()
            return photoPaths
        }
        cursor?.close()
        return null
    }

    /**
     * 数据初始化
     */
    public override fun initData() {
        // Close button finishes the activity without setting a result.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
            // ClickUtil.doubleClick wraps the confirm button; tosure runs only inside the
            // loadInter callback.
            ClickUtil.doubleClick(
                findViewById<TextView>(R.id.tv_sure),
                object : ClickUtil.OnEvent {
                    override fun onEventClick() {
                        loadInter(this@KFSJLFMTJ) {
                            tosure()
                        }
                    }
                })

    }

    /**
     * With nothing chosen it only shows a toast. Otherwise 12, 13 and 16 open KFSJLFMTG, 18 opens
     * KFSJLFMTE, 11 opens KFSJLFMTH, and 14 asks for an age first; every other type, such as the
     * default 1 or 7, does nothing. Each target receives contentType and imageUri, the first
     * chosen path.
     */
    fun tosure() {


        if (chooseOnePicUrlList.size > 0) {
            when (intentType) {
                12, 13, 16 -> {
                    val intent = Intent(this, KFSJLFMTG::class.java)
                    intent.putExtra("contentType", intentType)
                    intent.putExtra("imageUri", chooseOnePicUrlList[0])

                    startActivity(intent)
                    // finish does not stop this method, so the event below is still posted after
                    // it.
                    finish()
                    if (isCameraToGallery){
                        EventBus.getDefault().post("111")
                    }
                }
                18 -> {
                    val intent = Intent(this, KFSJLFMTE::class.java)
                    intent.putExtra("contentType", intentType)
                    intent.putExtra("imageUri", chooseOnePicUrlList[0])
                    startActivity(intent)
                    finish()
                    if (isCameraToGallery){
                        EventBus.getDefault().post("111")
                    }

                }
                11 -> {
                    val intent = Intent(this, KFSJLFMTH::class.java)
                    intent.putExtra("contentType", intentType)
                    intent.putExtra("imageUri", chooseOnePicUrlList[0])
                    startActivity(intent)
                    finish()
                    if (isCameraToGallery){
                        EventBus.getDefault().post("111")
                    }

                }
                14 -> {
                    // Type 14 keeps the activity open until the age dialog is confirmed, then adds
                    // target_age to the extras; no event is posted on this path.
                    if (ageSelectDialog == null) {
                        ageSelectDialog = AgeSelectDialog(
                            this
                        )
                    }
                    ageSelectDialog!!.setOnSelectButtonListener(object :
                        AgeSelectDialog.OnSelectQuitListener {
                        override fun sure(age: Int) {
                            val intent = Intent(
                                this@KFSJLFMTJ,
                                KFSJLFMTG::class.java
                            )
                            intent.putExtra("contentType", intentType)
                            intent.putExtra("imageUri", chooseOnePicUrlList[0])
                            intent.putExtra("target_age", age)
                            startActivity(intent)
                            finish()
                        }
                    })
                    ageSelectDialog!!.show()

                }

                else -> {}
            }


        } else {
            ToastUtil.showLong("未选择照片")
        }


    }


    /**
     * 作用   进行图片的操作
     */
    @SuppressLint("SuspiciousIndentation")
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a camera result returned with RESULT_OK is handled; cancels and other request codes
        // are ignored.
        if (requestCode==TAKEPICTURE && resultCode==Activity.RESULT_OK){

            if (data!=null){
                val stringExtra = data.getStringExtra("imageUri")
                // A missing "imageUri" extra skips all of the handling below.
                stringExtra?.let {
                    // OPPO、小米 Android 10 及以上不写入媒体库
                    if (Build.MANUFACTURER.toUpperCase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    } else if (Build.MANUFACTURER.toUpperCase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    } else {
                        // Writes a row with the path as DATA and a JPEG MIME type; any exception
                        // from the insert is ignored so the scan and reselection still run.
                        try {
                        val values = ContentValues()
                        values.put(MediaStore.Images.Media.DATA, stringExtra)
                        values.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg")
                        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values
                        )
                    }catch (e:Exception){}
                    }
                    sendBroadcast(Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://$stringExtra")
                    ));

                    // Reloads the list 1000 ms later through the permission check, which rebuilds
                    // dataList from the media store.
                    Handler().postDelayed({
                        checkAndRequestPermission()
                    },1000)
                    choosePicAdapter!!.deleteAllChoosePicture()
                    choosePicture.clear()
                    chooseTwoPicUrlList.clear()
                    chooseOnePicUrlList.clear()
                    // The selection is fixed at position 1, the first slot after the header, no
                    // matter which list is shown now.
                    choosePicture[1] =true
                    // Type 7 stores the path in the two-picture list and labels the button
                    // "下一步1/2"; every other type uses the one-picture list.
                    if (intentType == 7) {
                        chooseTwoPicUrlList.add(stringExtra)
                        choosePicAdapter!!.setChooseTwoPicture(1, true)
                        findViewById<TextView>(R.id.tv_sure).text = "下一步1/2"
                    } else {
                        chooseOnePicUrlList.add(stringExtra)
                        choosePicAdapter!!.setChooseOnePicture(1, true)
                        findViewById<TextView>(R.id.tv_sure).text = "下一步"
                    }
                    // Only position 1 is redrawn now; the delayed reload refreshes the whole list.
                    choosePicAdapter?.notifyItemChanged(1)

                }
            }

        }
    }
}
