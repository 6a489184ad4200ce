/*
 * Runs a CameraX capture screen that saves photos to files, collects their paths in one batch and
 * passes that batch on, either to a preview screen or back to the activity that opened it.
 * initView first calls initCameta, which reads the intent extras into isagin, contentType,
 * isSelectorqNumber and cardType, creates the capture executor and starts the camera if permission
 * is already granted. Each shot goes from takePhoto to takePicture, which saves on cameraExecutor
 * and appends the path to photos on the UI thread. Once the batch is full, or single mode is on,
 * toPreview hands it on and aginOld resets the screen. The view model's cardTypes feed the card
 * list when contentType is 1; showCardMarket and addcardMarket then set the overlay and the shot
 * limit numberTip. onPause unbinds the camera, onResume rebinds it through startCamera, and
 * onDestroy stops the executor and the display listener.
 */
package com.calrinix.skemsggs.cawmsnfr

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.amwemt.wmwgrg.CardTypeBean
import com.bumptech.glide.Glide
import com.daowekrs.awkejnmg.Photo
import com.valbelio.awkelrg.checkPermisssion
import com.valbelio.awkelrg.getPermissionCarme
import com.valbelio.awkelrg.getPermissionExternal
import com.valbelio.awkelrg.loadInter
import com.doaks.amensmg.CommonTipDialog
import com.iwurjiw.erklw.CardTypeAdapter
import com.zs.tool.stytem.vm.XTCameraViewModel
import com.siruhfs.admnmsg.ClickUtil
import com.siruhfs.admnmsg.ToastUtil
import com.siruhfs.admnmsg.DateUtil
import com.siruhfs.admnmsg.SpUtil
import com.siruhfs.admnmsg.ViewUtil
import com.calrinix.skemsggs.anbanfse.BaseVMActivity
import com.calrinix.skemsggs.dakmeksgsg.FileHelper
import com.calrinix.skemsggs.jofemmg.KFSJLFMSZ
import com.calrinix.skemsggs.cawmsnfr.PhotoPreviewActivity
import com.zs.tool.stytem.R

import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.properties.Delegates

import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Camera screen that collects captured file paths in photos. When isagin is 0, they go to
 * PhotoPreviewActivity for preview. Otherwise they return to the caller with result 601 and this screen
 * finishes.
 */
class KFSJLFMSS : BaseVMActivity<XTCameraViewModel>() {
    /**
     * Card type label that picks the overlay and shot limit in addcardMarket and the two-sided
     * handling in takePicture. It is read from the intent only when isagin is non-zero; otherwise
     * it comes from a tap in the card list or from showTakeCardTipDialog.
     */
    private var cardType: String? = null
    /**
     * Function code read from the "contentType" extra and replaced by tabPosition when a tab
     * switch goes through showCommonTipDialog. 1 turns on the card-type layout, 0 shows the
     * single/multi toggle at start, and toPreview turns the code into a title label.
     */
    var contentType = 0
    /**
     * Single-thread executor that runs the image-saved callbacks and the analyzer. It is created
     * in initCameta, so initView must call that before any capture, and it is shut down in
     * onDestroy.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Filled asynchronously by startCamera's listener. onPause unbinds through it only when it is
     * non-null, so a pause before the provider arrives does nothing.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private var preview: Preview? = null
    /**
     * Stays null until startCamera binds the use cases. takePicture throws IllegalStateException
     * while it is null, and the flashMode delegate pushes each new mode into it.
     */
    var imageCapture: ImageCapture? = null
    /**
     * Result routing mode from the intent: 0 sends batches forward to PhotoPreviewActivity, and
     * any other value returns them with result 601. The value 1 also forces single shots and hides
     * the toggle row in showFunciton and addcardMarket.
     */
    var isagin = 0
    /**
     * Batch size supplied by the caller. It replaces numberTip whenever isagin is non-zero and is
     * forwarded to the album screen.
     */
    var isSelectorqNumber = 0
    private var isLoad = false
    /**
     * Absolute paths of this batch's saved files, in capture order. Its size is checked against
     * numberTip, and any non-empty list makes showCommonTipDialog ask before discarding. aginOld
     * assigns a new list instead of clearing this one, so a list already passed into a Photo keeps
     * its paths.
     */
    private var photos = mutableListOf<String>()
    private val mAdapter: CardTypeAdapter by lazy { CardTypeAdapter(this) }
    /**
     * Set by onPause and cleared by onResume, which restarts the camera only when this flag is
     * set.
     */
    private var isPauese = false
    private var isResume = false
    /**
     * Id of the display showing the preview, or -1 until the post in initCameta runs.
     * displayListener compares against it so that rotation changes from other displays are
     * ignored.
     */
    private var displayId: Int = -1 // 初始变量
    /**
     * Most shots in one batch; the shot that makes photos reach this size triggers toPreview in
     * takePicture. It defaults to 20, addcardMarket sets 2 for the two-sided card types, and any
     * non-zero isagin replaces it with isSelectorqNumber.
     */
    var numberTip = 20
    var lastTabPosition = 0
    val ss = arrayOf(Manifest.permission.CAMERA)
    val ss1 = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    /**
     * getTabView appends each inflated tab label here.
     */
    var tabNames = mutableListOf<TextView>()
    fun addTab(tab: String) {
        getTabView(tab)
    }
    /**
     * Inflates the tab layout with a null parent, so the returned root is not yet attached and the
     * caller must add it. The label's TextView is also recorded in tabNames.
     */
    fun getTabView(text:String): View {
        val layout = LayoutInflater.from(this)
            .inflate(R.layout.duod_layout_custom_tab, null)
        val tvTabName = layout.findViewById<View>(R.id.tv_tab_name) as TextView
        tvTabName.text = text
        tabNames.add(tvTabName)
        return layout
    }
    /**
     * Order matters here: initCameta fills isagin and contentType from the intent before
     * getFuncationData uses them, and it creates cameraExecutor before any capture button can run.
     */
    override fun initView(savedInstanceState: Bundle?) {
        SpUtil.set("isFirst", true)
        SpUtil.set("isFirstHome", true)
        ViewUtil.setPaddingSmart(this, findViewById(R.id.ly_top_title))
        initCameta()
        // The functions LiveData this fills is observed in startObserve with an empty body.
        mViewModel.getFuncationData(isagin, contentType)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // Type 4 falls through to the last branch of showCommonTipDialog. With no photos the
            // screen finishes at once; with photos, a confirmation dialog asks first.
            showCommonTipDialog(4)
        }
        // The grid button only flips its own selected state inside the loadInter callback; nothing
        // else in this class reads that state.
        findViewById<ImageView>(R.id.iv_cameta_gril).isSelected = false
        findViewById<ImageView>(R.id.iv_cameta_gril).setOnClickListener {
            loadInter(this@KFSJLFMSS) {
                findViewById<ImageView>(R.id.iv_cameta_gril).isSelected =
                    !findViewById<ImageView>(R.id.iv_cameta_gril).isSelected
            }
        }



        findViewById<ImageView>(R.id.iv_cameta_light).setOnClickListener {
            loadInter(this@KFSJLFMSS) {
                // This switches only between OFF and ON. When imageCapture is still null the
                // comparison fails, so the mode is set to OFF. Assigning flashMode goes through
                // the observable delegate, which copies the value into imageCapture.
                if (imageCapture?.flashMode == ImageCapture.FLASH_MODE_OFF) {
                    flashMode = ImageCapture.FLASH_MODE_ON
                } else {
                    flashMode = ImageCapture.FLASH_MODE_OFF
                }
            }
        }
        findViewById<TextView>(R.id.rb_take_single).setOnClickListener {
            loadInter(this@KFSJLFMSS) {}
            // With an empty batch this switches to single mode and shows a toast. With photos,
            // confirming takes the tab-switch path with the default tabPosition 0, so contentType
            // becomes 0 before aginOld and showFunciton run.
            showCommonTipDialog(1)
        }
        findViewById<RadioButton>(R.id.rb_take_more).setOnClickListener {
            loadInter(this@KFSJLFMSS) {}
            showCommonTipDialog(2)
        }
        // Asks for storage permission with request code 2 and then opens KFSJLFMSU for request
        // 700. Its 701 result is handled in onActivityResult.
        ClickUtil.doubleClick(findViewById<TextView>(R.id.album_button),object :ClickUtil.OnEvent{
            override fun onEventClick() {
                checkPermisssion(this@KFSJLFMSS,getPermissionExternal(),2) {
                    startActivityForResult(Intent(this@KFSJLFMSS, KFSJLFMSU::class.java)
                        .putExtra("isagin", isagin)
                        .putExtra("contentType", contentType)
                        .putExtra("isSelectorqNumber", isSelectorqNumber), 700)
                }
            }
        })
        // This second album button is the one made visible in card mode. It opens the same screen
        // without the permission check and also passes cardType.
        ClickUtil.doubleClick(findViewById<TextView>(R.id.album_button_one),object :ClickUtil.OnEvent{
            override fun onEventClick() {
                startActivityForResult(Intent(this@KFSJLFMSS, KFSJLFMSU::class.java)
                    .putExtra("isagin", isagin).putExtra("cardType", cardType)
                    .putExtra("contentType", contentType)
                    .putExtra("isSelectorqNumber", isSelectorqNumber), 700)
            }
        })
        // Ends a multi-shot batch early and sends whatever is already in photos.
        ClickUtil.doubleClick(findViewById<TextView>(R.id.tv_more_next),object :ClickUtil.OnEvent{
            override fun onEventClick() {
                toPreview()
            }
        })
        // Type 3 returns from the camera to the card list. With no photos it resets, marks multi
        // mode and hides ly_camera; with photos it first asks for confirmation.
        ClickUtil.doubleClick(findViewById<TextView>(R.id.tv_card_back),object :ClickUtil.OnEvent{
            override fun onEventClick() {
                showCommonTipDialog(3)
            }
        })
        // Without camera permission, granting it only starts the camera; the user must press again
        // to shoot.
        ClickUtil.doubleClick(findViewById<ImageView>(R.id.take_photo_button),object :ClickUtil.OnEvent{
            override fun onEventClick() {
                if (ContextCompat.checkSelfPermission(
                        this@KFSJLFMSS, Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    takePhoto()
                } else {
                    checkPermisssion(this@KFSJLFMSS, getPermissionCarme(), 1) {
                        startCamera()
                    }
                }
            }
        })
        // Card taps are handled only when isagin is 0. aginOld shows the card overlay through
        // showCardMarket but hides ly_camera in card mode, so the camera layout and back button
        // are shown again after it.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_card_bg && isagin == 0) {
                mAdapter.updateItem(position)
                // The !! throws if the tapped bean has no type.
                cardType = (mAdapter.data[position] as CardTypeBean).type!!
                aginOld()
                findViewById<RelativeLayout>(R.id.ly_camera).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_card_back).visibility=View.VISIBLE
            }
        }

    }

    /**
     * The cap is checked only in multi mode, because single mode sends each shot to toPreview.
     * Example: with numberTip 20 and 20 paths held, the toggle row hides, a toast reports the
     * limit and no capture starts.
     */
    private fun takePhoto() {
        if (findViewById<RadioButton>(R.id.rb_take_more).isSelected) {
            // 多拍已达上限
            if (photos.size == numberTip) {
                findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                ToastUtil.showShort("最多支持拍摄${numberTip}张")
                return
            }
        }
        takePicture()
    }

    /**
     * Reads the launch extras, creates the executor, registers the display listener and sets the
     * initial flash mode. It records the display id after layout and picks the shot limit. The
     * camera starts here only if permission is already granted; otherwise it starts later, from
     * the take-photo permission callback, from request 799 or from onResume after a pause.
     */
    private fun initCameta(){


        findViewById<TextView>(R.id.rb_take_single).isSelected = true
        findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
        val intent = intent
        if (intent != null) {
            contentType = intent.getIntExtra("contentType", 0)
            isagin = intent.getIntExtra("isagin", 0)
            isSelectorqNumber = intent.getIntExtra("isSelectorqNumber", 0)
            // cardType is taken from the intent only in the return-to-caller mode; otherwise it
            // comes from the card list.
            if (isagin != 0) {
                cardType = intent.getStringExtra("cardType")
            }
            lastTabPosition = contentType
        }

        // 初始化相机执行器
        cameraExecutor = Executors.newSingleThreadExecutor()
        // A null handler delivers display callbacks on the calling thread's looper, here the main
        // thread. The listener is unregistered in onDestroy.
        displayManager.registerDisplayListener(displayListener, null)
        // imageCapture does not exist yet, so this only records OFF for startCamera to read when
        // it builds the capture use case.
        flashMode=ImageCapture.FLASH_MODE_OFF

        // post waits until the view is attached, so display is non-null when the id is read.
        findViewById<PreviewView>(R.id.camera_view).post {
            findViewById<PreviewView>(R.id.camera_view).display.displayId
            displayId = findViewById<PreviewView>(R.id.camera_view).display.displayId
        }
        if (isagin != 0) {
            // A caller asking for results back sets the batch size.
            numberTip = isSelectorqNumber
        }
        // At launch the single/multi toggle row is shown only for contentType 0.
        if (contentType == 0) {
            findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
        }

        // When permission is denied nothing happens here; the take-photo button asks for it later.
        when (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)) {
            PackageManager.PERMISSION_GRANTED -> {
                startCamera() // 如果已获得权限，启动相机
            }
            else ->{

            }
        }
    }

    /**
     * With isagin non-zero, the photos go back to the caller. Otherwise a Photo titled by function
     * label plus timestamp is sent to PhotoPreviewActivity under request 998. contentType 6 and unknown codes
     * get an empty label.
     */
    private fun toPreview(qr: String? = null) {
        // isResume is only written in this class.
        isResume = false
        if (isagin != 0) {
            val photo = Photo(photos)
            val intent = Intent()
            intent.putExtra("photos", photo)
            setResult(601, intent)
            finish()
        } else {
            // One timestamp serves as both the title suffix and the last Photo argument.
            val name = System.currentTimeMillis()
            var type = ""
            type = when (contentType) {
                0 -> "文档扫描"
                1 -> "证件扫描"
                2 -> "文字识别"
                3 -> "红酒识别"
                4 -> "营业执照核验"
                5 -> "格式转换"
                7 -> "车辆识别"
                8 -> "印章识别"
                9 -> "车辆合格证识别"
                else -> ""
            }
            if (!isLoad) {
                // Example: contentType 2 at time t builds Photo(photos, "文字识别", "文字识别" plus the
                // formatted t, cardType or "", 0, t).
                val photo = Photo(photos, type, type + DateUtil.convertMsToDate1(name), cardType ?: "", 0, name)
                // aginOld swaps photos for a new list after the Photo is built, so the Photo keeps
                // this batch while the screen is ready for the next one.
                aginOld()
                val intent =
                    Intent(this, PhotoPreviewActivity::class.java)
                        .putExtra("photos", photo)
                        .putExtra("contentType", contentType)
                        .putExtra("cardType", cardType)
                // The preview screen's 999 or 599 result is handled in onActivityResult regardless
                // of this request code.
                startActivityForResult(intent, 998)
            }
        }
    }

    /**
     * Starts a new batch and restores single-mode styling; isShowBack is passed only to
     * showCardMarket. In card mode with a type chosen, showCardMarket first marks multi mode and
     * shows the camera, then the lines after it hide ly_camera and show the card list, so callers
     * that want the camera show it again afterward.
     */
    private fun aginOld(isShowBack: Boolean=false) {
        photos = mutableListOf()
        // In multi mode this refreshes the counter to 0 for the now-empty list.
        if (findViewById<RadioButton>(R.id.rb_take_more).isSelected) {
            findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
            showMorePhoto()

        }
        //显示底部单拍和多拍布局
        findViewById<TextView>(R.id.tv_take_more_tip).visibility = View.GONE
        findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
        //切换单拍布局
        findViewById<TextView>(R.id.rb_take_single).isSelected = true
        findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
        findViewById<TextView>(R.id.rb_take_single).setTextColor(
            resources.getColor(
                R.color.jrhgtna_eyum
            )
        )
        findViewById<TextView>(R.id.rb_take_single).setBackgroundResource(R.drawable.thca_nsjnr_sswae)
        findViewById<RadioButton>(R.id.rb_take_more).setTextColor(
            resources.getColor(
                R.color.beat_eiob
            )
        )
        findViewById<RadioButton>(R.id.rb_take_more)
            .setBackgroundResource(R.color.xhdnbp_wadedq)
        findViewById<TextView>(R.id.rb_take_single).visibility = View.VISIBLE
        findViewById<RadioButton>(R.id.rb_take_more).visibility = View.VISIBLE
        // In card mode tv_number is reset to "0/2" and hidden; takePicture shows it again for
        // "卡证(双拼)".
        if (contentType == 1) {
            findViewById<TextView>(R.id.tv_number).text = "0/2"
            findViewById<TextView>(R.id.tv_number).visibility = View.GONE
            if (cardType != null) {
                showCardMarket(cardType!!,isShowBack)
            }
            //隐藏图片列表
            findViewById<FrameLayout>(R.id.fy_more).visibility = View.GONE
            findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.ly_camera).visibility = View.GONE
            findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
        }
    }
    //显示多拍列表
    private fun showMorePhoto() {
        findViewById<TextView>(R.id.tv_phone_number)
            .setText(photos.size.toString())
        if (photos.size > 0) {
            Glide.with(this).load(photos[photos.size - 1])
                .into(findViewById<ImageView>(R.id.iv_top_phone)) // 将图片加载到ImageView中
        }
    }
    /**
     * Created once on first use and reused; its confirm listener is set again on each call.
     */
    private var cardTipDialogCommonTipDialog: CommonTipDialog? = null
    /**
     * Built once, with the content text of the first call that finds photos. Later calls pick the
     * text again and pass it through setType.
     */
    private var commonTipDialog: CommonTipDialog? = null
    //提示
    private fun showCommonTipDialog(type: Int, tabPosition: Int = 0) {

        if (photos.size > 0) {
            var content = "返回将放弃已拍摄页面，确认返回吗？"
            if (type == 0) {
                content = "切换将放弃已拍摄页面，确定切换吗？"
            }
            if (commonTipDialog == null) {
                commonTipDialog = CommonTipDialog(this, "提示", content)
            }
            // The listener is replaced on every call because it captures this call's type and
            // tabPosition.
            commonTipDialog!!.setConfirmListen(object : CommonTipDialog.OnClickListen {
                override fun onClickConfrim() {
                    if (type == 4) {
                        finish()
                    } else {
                        contentType = tabPosition
                        aginOld()
                        showFunciton(tabPosition)
                    }
                }
            })
            // Cancelling keeps the batch and the current mode.
            commonTipDialog!!.setCancleListen(object : CommonTipDialog.OnCancleClickListen {
                override fun onCancleClick() {
                }
            })
            commonTipDialog!!.show()
            // For every type except 0 the text is the message about leaving.
            commonTipDialog!!.setType(if (type != 0) "返回将放弃已拍摄页面，确认返回吗？" else content)
        } else {
            if (type == 1 || type == 2) {
                updateSingleType(type)
                ToastUtil.showShort(if (type == 1) "启用单张拍摄" else "启用多张拍摄")
            } else if (type == 3){
                aginOld()
                findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
                findViewById<RelativeLayout>(R.id.ly_camera).visibility = View.GONE
            } else {
                if (type == 0) {
                    contentType = tabPosition
                    aginOld()
                    showFunciton(tabPosition)
                } else {
                    finish()
                }
            }
        }
    }
    /**
     * Records the card type and offers to start. Confirming calls aginOld(true) so the back button
     * stays visible, then shows the camera that aginOld hid in card mode.
     */
    private fun showTakeCardTipDialog(type: String) {
        cardType = type
        if (cardTipDialogCommonTipDialog == null) {
            cardTipDialogCommonTipDialog = CommonTipDialog(
                this,
                "",
                "与打印A4纸扫描相同，可直接用于开户申请、事务办理",
                false,
                "开始制作"
            )
        }
        cardTipDialogCommonTipDialog!!.setConfirmListen(object : CommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                aginOld(true)
                findViewById<RelativeLayout>(R.id.ly_camera).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.VISIBLE
            }
        })
        cardTipDialogCommonTipDialog!!.show()
    }

    //设置卡证模块视图
    private fun showCardMarket(type: String, isShowBack: Boolean = true) {
        findViewById<TextView>(R.id.rb_take_single).isSelected = false
        findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
        if (isShowBack){
            findViewById<TextView>(R.id.tv_card_back).visibility=View.VISIBLE
        }else{
            findViewById<TextView>(R.id.tv_card_back).visibility=View.INVISIBLE
        }
        findViewById<TextView>(R.id.album_button).visibility = View.GONE
        findViewById<TextView>(R.id.album_button_one).visibility = View.VISIBLE
        //隐藏图片列表
        findViewById<FrameLayout>(R.id.fy_more).visibility = View.GONE
        findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.ly_camera).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_take_more_tip).visibility = View.GONE
        findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
        addcardMarket(type)
    }

    /**
     * Maps the card label to an overlay and a limit: "卡证(双拼)", "户口本(双拼)" and "身份证" allow 2 shots,
     * and the other listed labels allow 20. Only "卡证(双拼)" shows the tv_number counter. An unlisted
     * label leaves both the overlay and numberTip unchanged.
     */
    private fun addcardMarket(type: String) {
        when (type) {
            "卡证(双拼)" -> {
                numberTip = 2
                findViewById<TextView>(R.id.tv_number).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.jbbtcyf_vprpzgx)
            }

            "卡证" -> {
                numberTip = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.jbbtcyf_vprpzgx)
            }

            "户口本" -> {
                numberTip = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.jbbtcyf_vprpzgx)
            }

            "护照" -> {
                numberTip = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.yafofvr_fvhb_cduqb)
            }

            "户口本(双拼)" -> {
                numberTip = 2
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.zpmwl_yrlx)
            }

            "驾驶证" -> {
                numberTip = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.bdqldhc_ordbj)
            }

            "行驶证" -> {
                numberTip = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.bdqldhc_ordbj)
            }

            "身份证" -> {
                numberTip = 2
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.dwtlbda_mpgu_pevu)
            }

            "银行卡" -> {
                numberTip = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.qemmtoq_tvhttbs_gqxokh)
            }
        }
        // isagin 1 forces single mode, so each shot goes straight to toPreview and back to the
        // caller.
        if (isagin == 1) {
            findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
            findViewById<TextView>(R.id.rb_take_single).isSelected = true
            findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
        }
        // Runs after the mapping, so in return-to-caller mode the caller's count wins over the
        // card type's 2 or 20.
        if (isagin != 0) {
            numberTip = isSelectorqNumber
        }
    }

    /**
     * 1 selects single mode and any other value selects multi mode; the selected button gets the
     * highlight color and drawable, and the other gets the plain color.
     */
    private fun updateSingleType(type: Int) {
        if (type == 1) {
            findViewById<TextView>(R.id.rb_take_single).isSelected = true
            findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
            findViewById<TextView>(R.id.rb_take_single).setTextColor(
                resources.getColor(
                    R.color.jrhgtna_eyum
                )
            )
            findViewById<TextView>(R.id.rb_take_single).setBackgroundResource(R.drawable.thca_nsjnr_sswae)
            findViewById<RadioButton>(R.id.rb_take_more).setTextColor(
                resources.getColor(
                    R.color.beat_eiob
                )
            )
            findViewById<RadioButton>(R.id.rb_take_more)
                .setBackgroundResource(R.color.xhdnbp_wadedq)
        } else {
            //切换多拍布局
            findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
            findViewById<TextView>(R.id.rb_take_single).isSelected = false
            findViewById<RadioButton>(R.id.rb_take_more).setTextColor(
                resources.getColor(
                    R.color.jrhgtna_eyum
                )
            )
            findViewById<RadioButton>(R.id.rb_take_more)
                .setBackgroundResource(R.drawable.thca_nsjnr_sswae)
            findViewById<TextView>(R.id.rb_take_single).setTextColor(
                resources.getColor(
                    R.color.beat_eiob
                )
            )
            findViewById<TextView>(R.id.rb_take_single).setBackgroundResource(R.color.xhdnbp_wadedq)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any exception thrown in a branch is caught by the handler at the end and ignored, so the
        // checks after it do not run in that call.
        try {

            super.onActivityResult(requestCode, resultCode, data)
            // Request 799 runs the camera permission check again and starts the camera once it is
            // granted.
            if (requestCode == 799) {
                checkPermisssion(this, getPermissionCarme(), 1){
                    startCamera()
                }
            }
            // The album screen answers 701 with a Photo under "photos". It is forwarded to the
            // caller as 601 when isagin is non-zero; otherwise it goes to the preview under 998
            // and the screen resets.
            if (requestCode == 700) {
                if (resultCode == 701) {
                    if (data != null) {
                        val parcelableExtra: Photo? = data.getParcelableExtra("photos")

                        if (isagin != 0) {
                            val photo = parcelableExtra
                            val intent = Intent()
                            intent.putExtra("photos", photo)
                            setResult(601, intent)
                            finish()
                        } else {
                            val intent = Intent(this@KFSJLFMSS, PhotoPreviewActivity::class.java)
                                .putExtra("photos",parcelableExtra)
                                .putExtra("contentType", contentType)
                                .putExtra("cardType", cardType)
                            startActivityForResult(intent, 998)
                            aginOld()
                        }
                    }
                }
            }
            // Result codes 999 and 599 are acted on whatever the request code was. Only
            // contentType 0 and 1 forward the photos to KFSJLFMSZ. Codes 2–5 just close the
            // screen, and any other code leaves it open.
            if (resultCode == 999) {
                when (contentType) {
                    0 -> {
                        if (data != null) {
                            val photo = data.getParcelableExtra<Photo>("photos")
                            val intent = Intent(this, KFSJLFMSZ::class.java)
                                .putExtra("photos", photo).putExtra("contentType", contentType)
                            startActivity(intent)
                            finish()
                        }
                    }

                    1 -> {
                        if (data != null) {
                            val photo = data.getParcelableExtra<Photo>("photos")
                            val intent = Intent(this, KFSJLFMSZ::class.java)
                                .putExtra("photos", photo).putExtra("contentType", contentType)
                                .putExtra("cardType", cardType)
                            startActivity(intent)
                            finish()
                        }
                    }

                    2 -> {
                        finish()
                    }

                    3 -> {
                        finish()
                    }

                    4 -> {
                        finish()
                    }

                    5 -> {
                        finish()
                    }
                }


            }
            if (resultCode == 599) {
                finish()

            }
        } catch (e: Exception) {
        }
    }


    /**
     * Saves one shot to a file named from the current milliseconds via FileHelper. The save runs
     * on cameraExecutor, and the success callback moves to the UI thread before it touches photos
     * or views. On failure the error is only logged and photos is unchanged.
     */
    private fun takePicture() {
        // Bound by startCamera; takePhoto checks only the permission, so pressing before binding
        // reaches this throw.
        val imageCapture =
            imageCapture ?: throw IllegalStateException("Camera initialization failed.")

        // Create time-stamped output file to hold the image

        val metadata = ImageCapture.Metadata()
        // Asks for no horizontal mirroring in the saved file.
        metadata.isReversedHorizontal = false

        val name = "${System.currentTimeMillis()}.png"

        var file: File = FileHelper.getSaveFile(this, name)


        val outputOptions = ImageCapture.OutputFileOptions.Builder(file).setMetadata(metadata)
            .build()
        imageCapture.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    Log.e("ComicCameraActivity", "Photo capture failed: ${exc.message}")
                    exc.printStackTrace()
                }

                // Example with numberTip 20 in multi mode: shots 1 to 19 show the tip, hide the
                // toggle buttons and update the thumbnail, and shot 20 goes to toPreview. In
                // single mode every shot goes to toPreview.
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    runOnUiThread {
                        photos.add(file.absolutePath)
                        if (photos.size == numberTip || findViewById<TextView>(R.id.rb_take_single).isSelected) {
                            toPreview()
                            if (contentType == 1) {
                                findViewById<LinearLayout>(R.id.rg_single_more).visibility =
                                    View.GONE
                            }
                        } else {
                            //显示底部单拍和多拍布局
                            findViewById<TextView>(R.id.tv_take_more_tip).visibility = View.VISIBLE
                            //切换多拍布局
                            findViewById<TextView>(R.id.rb_take_single).visibility = View.GONE
                            findViewById<RadioButton>(R.id.rb_take_more).visibility = View.GONE
                            findViewById<FrameLayout>(R.id.fy_more).visibility = View.VISIBLE
                            // Card mode: the second-side overlay or the "1/2" counter appears
                            // after the first shot. The inner check for 2 shots matters when
                            // numberTip differs from 2. Example: isagin 2, isSelectorqNumber 5 and
                            // "身份证" give the second-side overlay after shot 1 and toPreview after
                            // shot 2.
                            if (contentType == 1) {

                                findViewById<TextView>(R.id.album_button_one).visibility =
                                    View.GONE
                                findViewById<LinearLayout>(R.id.rg_single_more).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.tv_number).text = "0/2"
                                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                                if ((cardType == "身份证" || cardType == "户口本(双拼)" || cardType == "卡证(双拼)") && photos.size == 2) {
                                    toPreview()
                                } else if (cardType == "身份证" && photos.size == 1) {
                                    findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.hjppv_apwjekr_tsovun)
                                } else if (cardType == "户口本(双拼)" && photos.size == 1) {
                                    findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.ybyb_rnwulyk)
                                } else if (cardType == "卡证(双拼)" && photos.size == 1) {
                                    findViewById<TextView>(R.id.tv_number).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_number).setText("1/2")
                                }

                            }

                            showMorePhoto()
                        }
                    }
                }
            })

    }

    /**
     * Switches on contentType, which callers set to tabPosition just before. Branch order matters:
     * the first branch takes every code outside 0..2, then 1 and 2 have their own branches, so the
     * last branch runs only for 0.
     */
    fun showFunciton(tabPosition: Int) {
        when (contentType) {
            !in 0..2 -> {
                findViewById<ImageView>(R.id.iv_cameta_light).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.iv_cameta_gril).setVisibility(View.VISIBLE)
                findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.ly_camera).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.GONE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.GONE
                findViewById<TextView>(R.id.album_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_card_market).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ry_bottom_function)
                    .setBackgroundColor(resources.getColor(R.color.beat_eiob))
                // Outside 0..2 the toggle row is always hidden. Any isagin other than 1, non-zero
                // values included, gets 20 here.
                if (isagin != 1) {
                    numberTip = 20
                    findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                } else {
                    numberTip = isSelectorqNumber
                    findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                    findViewById<TextView>(R.id.rb_take_single).isSelected = true
                    findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
                }
            }

            // The card list is shown and the camera hidden until a type is picked. getCardType
            // fills the cardTypes observer in startObserve, which installs the adapter.
            1 -> {
                findViewById<ImageView>(R.id.iv_cameta_light).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.iv_cameta_gril).setVisibility(View.VISIBLE)
                findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
                findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.ly_camera).visibility = View.GONE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.GONE
                findViewById<TextView>(R.id.album_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_card_market).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ry_bottom_function)
                    .setBackgroundColor(resources.getColor(R.color.uqgaez))
                mViewModel.getCardType()
            }

            2 -> {
                findViewById<ImageView>(R.id.iv_cameta_light).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.iv_cameta_gril).setVisibility(View.VISIBLE)
                findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.ly_camera).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.GONE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.GONE
                findViewById<TextView>(R.id.album_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_card_market).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ry_bottom_function)
                    .setBackgroundColor(resources.getColor(R.color.beat_eiob))
                           // Code 2 shows the toggle unless isagin is 1, which forces single mode
                           // with the caller's count.
                           if (isagin != 1) {
                               numberTip = 20
                               findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
                           }else{
                               numberTip = isSelectorqNumber
                               findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                               findViewById<TextView>(R.id.rb_take_single).isSelected = true
                               findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
                           }
            }

            else -> {
                // Reached only for contentType 0, because every other code matched an earlier
                // branch.
                findViewById<ImageView>(R.id.iv_cameta_light).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.iv_cameta_gril).setVisibility(View.VISIBLE)
                findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.ly_camera).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.GONE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.GONE
                findViewById<TextView>(R.id.album_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_card_market).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ry_bottom_function)
                    .setBackgroundColor(resources.getColor(R.color.beat_eiob))
                // For code 0, isagin 0 gives 20 shots with the toggle, 1 forces single mode with
                // the caller's count, and other values keep the toggle with the caller's count.
                when (isagin) {
                    0 -> {
                        numberTip = 20
                        findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
                    }

                    1 -> {
                        numberTip = isSelectorqNumber
                        findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                        findViewById<TextView>(R.id.rb_take_single).isSelected = true
                        findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
                    }

                    else -> {
                        numberTip = isSelectorqNumber
                        findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * The provider arrives asynchronously, and the listener runs on the main executor. It builds
     * new preview, capture and analysis use cases with a 1080x1920 target at the current rotation,
     * unbinds everything, binds the three to this lifecycle and attaches the preview surface. Each
     * call replaces imageCapture, which picks up the current flashMode.
     */
    fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        cameraProviderFuture.addListener({
            try {
                // 获取相机提供者
                cameraProvider = cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                return@addListener
            }

            // 获取屏幕旋转角度
            val rotation = if (findViewById<PreviewView>(R.id.camera_view)?.display != null) {
                findViewById<PreviewView>(R.id.camera_view)?.display?.rotation
            } else {
                Surface.ROTATION_0
            }

            // 确保相机提供者已初始化
            val cameraProvider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")

            // 构建预览用例
            preview = Preview.Builder()
                .setTargetRotation(rotation!!)
                .setTargetResolution(Size(1080, 1920)) // 显式设置预览分辨率
                .build()

            // 构建图像捕获用例
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(flashMode)
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920)) // 显式设置图像捕获分辨率
                .build()

            // 构建图像分析用例
            val imageAnalyzer = ImageAnalysis.Builder()
                .setTargetResolution(Size(1080, 1920)) // 显式设置图像分析分辨率
                .setTargetRotation(rotation)
                .build()
                .also {
                    // Each frame is closed at once, which lets CameraX deliver the next frame to
                    // the analyzer.
                    it.setAnalyzer(cameraExecutor, { image: ImageProxy ->
                        val rotation = image.imageInfo.rotationDegrees
                        image.close()
                    })
                }

            // 选择背后的相机
            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            // 解绑所有用例
            cameraProvider.unbindAll()

            // Binding errors are only logged; imageCapture is already assigned, so takePicture
            // will not throw, but no camera is bound.
            try {
                // 绑定相机到生命周期
                cameraProvider.bindToLifecycle(
                    this, cameraSelector, preview, imageCapture, imageAnalyzer
                )

                // 设置预览的Surface Provider
                preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.camera_view).surfaceProvider)
            } catch (e: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", e)
            }
        }, ContextCompat.getMainExecutor(this))
    }


    /**
     * Resolved on first use, the registration in initCameta.
     */
    private val displayManager by lazy {
        getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }

    /**
     * Every assignment is copied into the current imageCapture if one exists, and startCamera
     * reads this value when it builds a new one, so the mode survives a rebind after a pause.
     */
    internal var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, newValue ->
        imageCapture?.flashMode = newValue
    }
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}
        // Only the capture use case follows rotation changes, and only for the preview's own
        // display while that display is attached.
        override fun onDisplayChanged(displayId: Int) {
            findViewById<PreviewView>(R.id.camera_view)?.let { view ->
                if (displayId == this@KFSJLFMSS.displayId && view.display != null) {
                    imageCapture?.setTargetRotation(view.display.rotation)
                }
            }
        }
    }

    private val orientationEventListener by lazy {
        object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
            }
        }
    }
    override fun onStart() {
        super.onStart()

        orientationEventListener.enable()
    }

    override fun onResume() {
        super.onResume()
        isResume=true
        // The camera is restarted only after a pause, which unbinds it when a provider existed, or
        // finds none yet when the camera was refused at launch and granted in settings meanwhile.
        if (isPauese) {
            when (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)) {
                PackageManager.PERMISSION_GRANTED -> {
                    startCamera() // 如果已获得权限，启动相机
                } else -> {

            }
            }
            isPauese=false
        }
    }

    override fun onStop() {
        super.onStop()
        isResume=false
    }
    /**
     * Hardware back works like the back arrow: it asks first only when photos hold a batch.
     */
    override fun onBackPressed() {
        showCommonTipDialog(4)
    }
    /**
     * 暂停
     */
    override fun onPause() {
        // Unbinding releases the camera while the screen is in the background, and the flag makes
        // onResume bind it again.
        super.onPause()
        isPauese=true
        if(cameraProvider!=null){
            cameraProvider!!.unbindAll()

        }

    }
    /**
     * 结束
     */
    override fun onDestroy() {
        // shutdown lets already queued save callbacks finish but accepts no new tasks.
        super.onDestroy()
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        orientationEventListener.disable()
    }



    override fun initData() {
    }

    override fun setLayoutId(): Int = R.layout.duod_activity_camera_new


    override fun initVM(): XTCameraViewModel {
        // Koin supplies the view model.
        return getViewModel()
    }

    /**
     * functions is observed with an empty body. cardTypes installs the adapter and data, then
     * chooses a card type: the first entry when isagin is 0, or the caller's cardType otherwise.
     */
    override fun startObserve() {
        mViewModel.functions.observe(this) {
        }
        mViewModel.cardTypes.observe(this) {
            if (it != null) {
                findViewById<RecyclerView>(R.id.ry_child_function).adapter = mAdapter
                mAdapter.setNewInstance(it)
                if (isagin == 0) {
                    // Assumes the list has at least one entry; its first type is offered in the
                    // start dialog.
                    val type=(mAdapter.data[0] as CardTypeBean).type!!
                    showTakeCardTipDialog(type)
                } else {
                    cardType?.let {
                        var position = 0
                        // The caller's label is mapped to the matching list position from 1 to 8;
                        // a label not listed keeps position 0.
                        when (it) {
                            "身份证" -> {
                                position = 1
                            }

                            "户口本" -> {
                                position = 2
                            }

                            "户口本(双拼)" -> {
                                position = 3
                            }

                            "护照" -> {
                                position = 4
                            }

                            "驾驶证" -> {
                                position = 5
                            }

                            "行驶证" -> {
                                position = 6
                            }

                            "卡证" -> {
                                position = 7
                            }

                            "卡证(双拼)" -> {
                                position = 8
                            }
                        }
                        mAdapter.updateItem(position)
                        // The back button is hidden in return-to-caller mode because
                        // showCardMarket gets false here.
                        showCardMarket(cardType!!,false)
                    }
                }
            }
        }
    }
}
