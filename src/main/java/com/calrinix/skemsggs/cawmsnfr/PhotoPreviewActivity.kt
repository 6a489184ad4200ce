/*
 * Displays a list of captured image paths from the launching intent in a ViewPager2 and lets the
 * user page through, delete, retake, crop, rotate and watermark them. Depending on contentType, it
 * then either saves the images as a file record or sends the first image to the view model for
 * recognition. Edits keep two index-aligned path lists: photos, which the pager is loaded from,
 * and marketPhotos, which also receives watermarks and is preferred when a result is returned.
 * Recognition results arrive through the LiveData observers in startObserve, which open
 * ResultActivity with request code 777. onActivityResult handles that screen's reply and the
 * retake reply (request code 600).
 */
package com.calrinix.skemsggs.cawmsnfr

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.graphics.drawable.toBitmap
import androidx.core.widget.NestedScrollView
import androidx.viewpager2.widget.ViewPager2

import com.amwemt.wmwgrg.WordsResultBean
import com.baidu.ocr.ui.crop.CropView
import com.baidu.ocr.ui.crop.FrameOverlayView
import com.bumptech.glide.Glide
import com.zs.tool.stytem.dao.FileDaoBean as FileRecord
import com.daowekrs.awkejnmg.Photo
import com.valbelio.awkelrg.drawTextToBitmap
import com.valbelio.awkelrg.loadFull1
import com.valbelio.awkelrg.loadInter
import com.valbelio.awkelrg.readPictureDegree
import com.valbelio.awkelrg.rotateBitmap
import com.valbelio.awkelrg.rotaingImageView
import com.valbelio.awkelrg.saveBitmap
import com.doaks.amensmg.CommonTipDialog
import com.doaks.amensmg.EditContentDialog
import com.doaks.amensmg.ExportDialog
import com.doaks.amensmg.IdentifyTextDialog
import com.doaks.amensmg.KnowTipDialog
import com.doaks.amensmg.LoadingDialog
import com.google.gson.Gson
import com.iwurjiw.erklw.PreviewAdapter
import com.zs.tool.stytem.vm.XTCameraViewModel as PhotoViewModel
import com.siruhfs.admnmsg.ClickUtil as ClickHelper
import com.siruhfs.admnmsg.SpUtil
import com.siruhfs.admnmsg.ToastUtil
import com.siruhfs.admnmsg.ViewUtil
import com.calrinix.skemsggs.anbanfse.BaseVMActivity
import com.calrinix.skemsggs.dakmeksgsg.FileHelper
import com.calrinix.skemsggs.cawmsnfr.KFSJLFMSS as DocScanActivity
import com.zs.tool.stytem.R

import org.koin.androidx.viewmodel.ext.android.getViewModel

import java.io.Serializable

class PhotoPreviewActivity : BaseVMActivity<PhotoViewModel>() {
    /**
     * Built on first use in startObserve and reused. Its confirm listener is replaced each time it
     * is shown.
     */
    private var knowTipDialog: KnowTipDialog? = null

    /**
     * Read from the "isEdit" extra. When true, the delete icon is hidden, and confirming in the
     * identify dialog returns the paths with result code 1009 instead of inserting a new record.
     */
    private var isEdit = false
    /**
     * The list the pager is loaded from. It stays null when the intent carries no "photos" extra,
     * and most handlers then do nothing.
     */
    private var photos: Photo? = null
    /**
     * Kept the same length as photos, so deleting, retaking and cropping change the same index in
     * both lists. Watermarks are written only here. When this is non-null, the crop panel and the
     * returned result intents use it instead of photos.
     */
    var marketPhotos: Photo? = null
    /**
     * Created only for contentType 1 with one of the listed card types. It is the working list for
     * the two-page rotate panel and is copied back only when that panel is confirmed.
     */
    var copyPhotos: Photo? = null
    private var identifyTextDialog: IdentifyTextDialog? = null
    var identifyText: MutableList<WordsResultBean> = ArrayList()
    /**
     * Chooses the title, which buttons show and which recognition call is made. Values 0–5 and 7–9
     * have branches here; any other value leaves the layout defaults.
     */
    private var contentType = 0
    /**
     * Compared against fixed card-type strings in initView. It is stored in the saved record, with
     * an empty string when null.
     */
    private var cardType: String? = null
    var commonTipDialog: CommonTipDialog? = null
    /**
     * One loading dialog shared by recognition and saving. It is shown before each request and
     * dismissed by the matching observer or save callback.
     */
    var dialogGX: LoadingDialog? = null
    var editContentDialog: EditContentDialog? = null
    /**
     * Runs once to read the intent, set the per-mode layout and register every click handler. The
     * handlers all work on the pager's currentItem, which is the index shared by photos,
     * marketPhotos and copyPhotos.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val topLayout = findViewById<RelativeLayout>(R.id.rl_top)
        ViewUtil.setPaddingSmart(this, topLayout)
        val intent = intent
        if (intent != null) {
            // Null here leaves photos unset, so the adapter is never attached and the page counter
            // keeps its layout text.
            photos = intent.getParcelableExtra("photos")
            // The extra read twice is one object; marketPhotos needs its own list of the same paths.
            marketPhotos = photos?.let { p ->
                Photo(p.paths?.toMutableList(), p.type, p.title, p.cardType, p.level, p.creatTime).also { it.qrtext = p.qrtext }
            }
            // 0 is the default when the extra is missing, so the document-scan title and toolbar
            // are used.
            contentType = intent.getIntExtra("contentType", 0)
            cardType = intent.getStringExtra("cardType")
            isEdit = intent.getBooleanExtra("isEdit", false)
            if (isEdit) {
                findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            showBackTip()
        }
        // In recognition modes, the right-hand text becomes a retake button. Confirming it removes
        // the current page from both lists.
        if (contentType == 3 || contentType == 4 || contentType == 7 || contentType == 8 || contentType == 9) {
            findViewById<TextView>(R.id.tv_right).text = "重拍"
            findViewById<TextView>(R.id.tv_right).setOnClickListener {
                // commonTipDialog is shared with showBackTip, so its listener, title and message
                // are set again on every tap. Otherwise a dialog first built by the back path
                // would keep that path's text and its finish action.
                if (commonTipDialog == null) {
                    commonTipDialog = CommonTipDialog(this@PhotoPreviewActivity, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？")
                }
                commonTipDialog!!.setConfirmListen(object : CommonTipDialog.OnClickListen {
                    override fun onClickConfrim() {
                        if (photos != null) {
                            // This guards the removal index. The removal from marketPhotos at the
                            // same index assumes both lists are still the same length. Example:
                            // with 3 paths on index 1, both lists drop index 1, the counter reads
                            // "1/2" and the adapter is reloaded.
                            if (photos!!.paths!!.size > findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                                photos!!.paths!!
                                    .removeAt((findViewById<ViewPager2>(R.id.imgs_viewpager)).currentItem)
                                marketPhotos!!.paths!!
                                    .removeAt((findViewById<ViewPager2>(R.id.imgs_viewpager)).currentItem)
                                // Removing the last remaining image closes the screen, since there
                                // is nothing left to show.
                                if (photos!!.paths!!.size == 0) {
                                    finish()
                                } else {
                                    findViewById<TextView>(R.id.tv_photo_number).text =
                                        1.toString() + "/" + photos!!.paths!!.size
                                    mAdapter.setNewInstance(photos!!.paths)
                                }
                            }
                        }
                    }
                })
                commonTipDialog!!.show()
                commonTipDialog!!.setTitle("重拍替换")
                commonTipDialog!!.setType("重拍替换将删除当前图片，确定重拍吗？")
            }
        }
        // Each supported contentType gets a fixed title. Types not listed, such as 6, keep
        // whatever the layout sets.
        when (contentType) {
            0 -> findViewById<TextView>(R.id.tv_title).text = "文档扫描"
            1 -> findViewById<TextView>(R.id.tv_title).text = "证件扫描"
            2 -> findViewById<TextView>(R.id.tv_title).text = "文字识别"
            3 -> findViewById<TextView>(R.id.tv_title).text = "红酒识别"
            4 -> findViewById<TextView>(R.id.tv_title).text = "营业执照核验"
            5 -> findViewById<TextView>(R.id.tv_title).text = "格式转换"
            7 -> findViewById<TextView>(R.id.tv_title).text = "车辆识别"
            8 -> findViewById<TextView>(R.id.tv_title).text = "印章识别"
            9 -> findViewById<TextView>(R.id.tv_title).text = "车辆合格证识别"
        }
        // Keeps one neighbouring page bound on each side. The watermark handler reads the current
        // page's view from the adapter by position.
        findViewById<ViewPager2>(R.id.imgs_viewpager).setOffscreenPageLimit(1);
        // The adapter is attached only when paths exist. The counter starts at "1/N" for N paths.
        if (photos != null) {
            findViewById<ViewPager2>(R.id.imgs_viewpager).adapter = mAdapter
            mAdapter.setNewInstance(photos!!.paths)
            findViewById<TextView>(R.id.tv_photo_number).text = 1.toString() + "/" + photos!!.paths!!.size
        }
        when (contentType) {
            // Kotlin's String?.equals returns false for a null receiver, so inside this branch
            // cardType matched a literal and cardType!! cannot be null. The branch switches to the
            // two-image card layout and loads the pager from a separate copy, so rotations in the
            // panel do not touch photos.
            1 -> if (cardType.equals("身份证", ignoreCase = false) || cardType.equals(
                    "户口本(双拼)",
                    ignoreCase = false
                ) || cardType.equals("卡证(双拼)", ignoreCase = false)
            ) {
                val aa: MutableList<String> = ArrayList()
                aa.addAll(photos!!.paths!!)
                copyPhotos =
                    Photo(aa, photos!!.type, photos!!.title, cardType!!, 0, photos!!.creatTime)
                showCardTwo()
                mAdapter.setNewInstance(copyPhotos!!.paths)
            }

            // Text recognition mode shows rotate-left and crop, hides retake and watermark, and
            // swaps the completion control for the "next" one.
            2 -> {
                findViewById<TextView>(R.id.tv_to_left).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_corp_photo).text = "裁剪图片"
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<TextView>(R.id.complte_next).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.complte_dui).visibility = View.GONE
            }

            // Recognition modes hide every editing tool and the completion bar. They show a single
            // action button that sends the first image for recognition.
            3, 7, 8, 9 -> {
                findViewById<TextView>(R.id.tv_corp_photo).visibility = View.GONE
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_complte).visibility = View.GONE
                findViewById<TextView>(R.id.tv_immediate_verification).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_immediate_verification).text = "立即识别"
            }

            // Business-licence mode uses the same layout as the other recognition modes and
            // differs only in the button text.
            4 -> {
                findViewById<TextView>(R.id.tv_corp_photo).visibility = View.GONE
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_complte).visibility = View.GONE
                findViewById<TextView>(R.id.tv_immediate_verification).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_immediate_verification).text = "立即核验"
            }

            // Format-conversion mode matches text recognition, except that retake stays visible.
            5 -> {
                findViewById<TextView>(R.id.tv_to_left).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_corp_photo).text = "裁剪图片"
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<TextView>(R.id.complte_next).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.complte_dui).visibility = View.GONE
            }
        }
        // Updates the "position/total" counter and the arrow buttons on each page change. Example
        // with 3 paths: position 0 shows "1/3" with back disabled; position 2 shows "3/3" with
        // next disabled; with a single path both arrows are disabled.
        findViewById<ViewPager2>(R.id.imgs_viewpager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (photos != null) {
                    findViewById<TextView>(R.id.tv_photo_number).text =
                        (position + 1).toString() + "/" + photos!!.paths!!.size
                    // A single page disables both arrows and uses the disabled icons. Otherwise
                    // the first and last pages each disable one arrow.
                    if (photos!!.paths!!.size == 1) {
                        findViewById<ImageView>(R.id.iv_next_photo).isEnabled = false
                        findViewById<ImageView>(R.id.iv_next_photo)
                            .setImageResource(R.mipmap.rmid_jtkq)
                        findViewById<ImageView>(R.id.iv_back_photo).isEnabled = false
                        findViewById<ImageView>(R.id.iv_back_photo)
                            .setImageResource(R.mipmap.ffiiln_dwnkg)
                    } else {
                        if (position + 1 == 1) {
                            findViewById<ImageView>(R.id.iv_back_photo).isEnabled = false
                            findViewById<ImageView>(R.id.iv_back_photo)
                                .setImageResource(R.mipmap.ffiiln_dwnkg)
                            findViewById<ImageView>(R.id.iv_next_photo).isEnabled = true
                            findViewById<ImageView>(R.id.iv_next_photo)
                                .setImageResource(R.mipmap.tmcn_gijk_whxylyu)
                        } else if (position + 1 == photos!!.paths!!.size) {
                            findViewById<ImageView>(R.id.iv_next_photo).isEnabled = false
                            findViewById<ImageView>(R.id.iv_next_photo)
                                .setImageResource(R.mipmap.rmid_jtkq)
                            findViewById<ImageView>(R.id.iv_back_photo).isEnabled = true
                            findViewById<ImageView>(R.id.iv_back_photo)
                                .setImageResource(R.mipmap.nyhxyj_govpfbl)
                        } else {
                            findViewById<ImageView>(R.id.iv_next_photo).isEnabled = true
                            findViewById<ImageView>(R.id.iv_next_photo)
                                .setImageResource(R.mipmap.tmcn_gijk_whxylyu)
                            findViewById<ImageView>(R.id.iv_back_photo).isEnabled = true
                            findViewById<ImageView>(R.id.iv_back_photo)
                                .setImageResource(R.mipmap.nyhxyj_govpfbl)
                        }
                    }
                }
            }
        })
        // Steps one page back or forward. The arrows are disabled at the ends by the page callback
        // above.
        findViewById<ImageView>(R.id.iv_back_photo).setOnClickListener {
            findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem =
                findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem - 1
        }
        findViewById<ImageView>(R.id.iv_next_photo).setOnClickListener {
            findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem =
                findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem + 1
        }
        // Deletes the current page from photos and marketPhotos. With more than one page the pager
        // is reloaded; deleting the only page finishes the activity.
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener {

            loadInter(this) {
                if (photos!!.paths!!.size > 1) {
                    if (photos != null) {
                        if (photos!!.paths!!.size > findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                            photos!!.paths!!
                                .removeAt((findViewById<ViewPager2>(R.id.imgs_viewpager)).currentItem)
                            marketPhotos!!.paths!!
                                .removeAt((findViewById<ViewPager2>(R.id.imgs_viewpager)).currentItem)
                            if (photos!!.paths!!.size == 0) {
                                finish()
                            } else {
                                // The counter keeps the current index plus one over the new size.
                                findViewById<TextView>(R.id.tv_photo_number).text =
                                    (findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem + 1).toString() + "/" + photos!!.paths!!.size
                                mAdapter.setNewInstance(photos!!.paths)
                            }
                        }
                    }
                } else {
                    if (photos != null) {
                        photos!!.paths!!
                            .removeAt((findViewById<ViewPager2>(R.id.imgs_viewpager)).currentItem)
                        marketPhotos!!.paths!!
                            .removeAt((findViewById<ViewPager2>(R.id.imgs_viewpager)).currentItem)
                        finish()
                    }
                }
            }

        }
        // Retake opens DocScanActivity with request code 600. DETE_ALNUM_TYPE is sent as
        // DETE_TRANSLATION_TYPE, and every other contentType is passed as is. The current index is
        // saved in aginIndex so onActivityResult knows which slot to replace.
        ClickHelper.doubleClick(
            findViewById(R.id.tv_agin_shoot),
            object : ClickHelper.OnEvent {
                override fun onEventClick() {
                    loadInter(this@PhotoPreviewActivity) {
                        val bundle = Bundle()
                        bundle.putInt(
                            BaseInfo.DETE_TYPE_ITEM,
                            if (contentType == DETE_ALNUM_TYPE) DETE_TRANSLATION_TYPE else contentType
                        )
                        bundle.putInt(BaseInfo.DETE_PHOTO_ADIT, 1)
                        bundle.putInt("isSelectorqNumber", 1)
                        switchActivity(intent, DocScanActivity::class.java, bundle, 600)
                        aginIndex =
                            findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
                    }

                }
            })
        // Watermark: asks for text in EditContentDialog, then draws it onto the shown page's
        // bitmap through addMarket.
        ClickHelper.doubleClick(
            findViewById(R.id.tv_wate_matermark),
            object : ClickHelper.OnEvent {
                override fun onEventClick() {
                    loadInter(this@PhotoPreviewActivity) {
                        if (editContentDialog == null) {
                            editContentDialog = EditContentDialog(
                                this@PhotoPreviewActivity,
                                "请占击图片位置输入要添加的内容"
                            )
                        }
                        editContentDialog!!.show()
                        editContentDialog!!.setOnSelectButtonListener(object :
                            EditContentDialog.OnSelectActionListener {


                            // content!! relies on EditContentDialog passing a non-null string.
                            override fun sure(content: String?) {
                                editContentDialog!!.dismiss()

                                // The watermark is drawn on a copy of the bitmap currently shown
                                // in the page's ImageView, not decoded from the file; addMarket
                                // recycles what it is given, and the shown one stays on screen.
                                if (addMarket(
                                        (mAdapter.getViewByPosition(
                                            findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem,
                                            R.id.iv_img_content
                                        ) as ImageView
                                        ).getDrawable().toBitmap().let { it.copy(it.config, false) },
                                        content!!,
                                        findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem,
                                    )
                                ) {
                                    // The page is refreshed only when the watermarked file was
                                    // saved and its path stored.
                                    mAdapter.notifyItemChanged(
                                        findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem,
                                    )
                                }
                            }

                        })
                    }

                    }

            })
        // Copies photos.qrtext to the clipboard as plain text. Nothing happens when it is null.
        ClickHelper.doubleClick(findViewById(R.id.tv_copy), object : ClickHelper.OnEvent {
            override fun onEventClick() {
                if (photos != null) {

                    if (photos!!.qrtext != null) {
                        val clipboardManager =
                            getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        val clipData = ClipData.newPlainText("Label", photos!!.qrtext)
                        clipboardManager.setPrimaryClip(clipData)
                        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
        // Opens ExportDialog, passing the current time in milliseconds and photos.qrtext.
        ClickHelper.doubleClick(findViewById(R.id.tv_export), object : ClickHelper.OnEvent {
            override fun onEventClick() {

                if (photos != null) {
                    val exportDialog =
                        ExportDialog(this@PhotoPreviewActivity, System.currentTimeMillis(),photos!!.qrtext)
                    exportDialog.setOnSelectButtonListener(object : ExportDialog.OnSelectActionListener {
                        override fun sureWord() {
                        }

                        override fun sureExcel() {
                        }

                        override fun sureText() {
                        }


                    })
                    exportDialog.show()
                }
            }
        })
        // Opens the crop panel for the current page.
        ClickHelper.doubleClick(
            findViewById(R.id.tv_corp_photo),
            object : ClickHelper.OnEvent {
                override fun onEventClick() {
                    loadInter(this@PhotoPreviewActivity) {
                        showCorp(true)
                    }

                }
            })
        // Closes the crop panel without saving anything.
        ClickHelper.doubleClick(findViewById(R.id.iv_corp_colse), object : ClickHelper.OnEvent {
            override fun onEventClick() {
                showCorp(false)
            }
        })
        // Crops the current image to the overlay frame and saves it as a new PNG named from the
        // current millisecond time. The new path goes into the same index of marketPhotos (when
        // present) and photos. The panel closes whether or not the save worked.
        ClickHelper.doubleClick(findViewById(R.id.iv_corp_complate), object : ClickHelper.OnEvent {
            override fun onEventClick() {
                val rect = findViewById<FrameOverlayView>(R.id.overlay_view).getFrameRect()

                val bitmap: Bitmap =
                    findViewById<CropView>(R.id.crop_view).crop(rect)
                val saveFile =
                    FileHelper.getSaveFile(
                        this@PhotoPreviewActivity,
                        "" + System.currentTimeMillis() + ".png"
                    )
                if (bitmap.saveBitmap(saveFile)) {
                    // The cropped bitmap is recycled only after a successful save.
                    bitmap.recycle();
                    if (marketPhotos != null) {
                        marketPhotos!!.paths!![(findViewById<ViewPager2>(R.id.imgs_viewpager)).currentItem] =
                            saveFile.absolutePath
                    }
                    photos!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] =
                        saveFile.absolutePath
                    mAdapter.notifyItemChanged(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem);
                }


                showCorp(false)
            }
        })
        // Rotates the current page a quarter turn left and saves the result as a new file. Only
        // photos gets the new path.
        ClickHelper.doubleClick(findViewById(R.id.tv_to_left), object : ClickHelper.OnEvent {
            override fun onEventClick() {
                if (photos != null) {
                    if (photos!!.paths!!.size > 0) {
                        val options = BitmapFactory.Options()
                        var bitmap: Bitmap? = BitmapFactory.decodeFile(
                            photos!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem],
                            options
                        )
                        // Correct the stored EXIF orientation before rotating left
                        val degree =
                            photos!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem].readPictureDegree()
                        // Example: a file tagged with 90 degrees is first turned 90 so its pixels
                        // are upright, and the -90 below then turns it left of upright.
                        if (degree != 0) {
                            bitmap =
                                bitmap.rotateBitmap(degree)
                        }
                        if (bitmap != null) {
                            val rotated = rotaingImageView(-90, bitmap)
                            if (rotated != null) {
                                val saveFile = FileHelper.getSaveFile(
                                    this@PhotoPreviewActivity,
                                    "" + System.currentTimeMillis() + ".png"
                                )
                                // The rotated bitmap is recycled after a successful save, and the
                                // old file path is replaced by the new one.
                                if (rotated.saveBitmap(saveFile)) {
                                    rotated.recycle()
                                    photos!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] =
                                        saveFile.absolutePath
                                    mAdapter.notifyItemChanged(
                                        findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
                                    )
                                }
                            }
                        }
                    }
                }
            }
        })

        // Opens the two-page rotate panel. copyPhotos gets a fresh copy of marketPhotos, or of
        // photos when that is null, so panel edits start from the current state and can be
        // discarded. copyPhotos!! needs the two-sided card branch in initView to have run.
        ClickHelper.doubleClick(findViewById(R.id.tv_to_left_one), object : ClickHelper.OnEvent {
            override fun onEventClick() {

                if (marketPhotos != null) {
                    val aa: MutableList<String> = ArrayList()
                    aa.addAll(marketPhotos!!.paths!!)
                    copyPhotos!!.paths = aa
                } else {
                    val aa: MutableList<String> = ArrayList()
                    aa.addAll(photos!!.paths!!)
                    copyPhotos!!.paths = aa
                }
                mAdapter.setNewInstance(copyPhotos!!.paths)
                showLeftTwo()
            }
        })
        // Leaves the panel without copying copyPhotos back, which discards the rotations made
        // there.
        ClickHelper.doubleClick(findViewById(R.id.iv_left_colse), object : ClickHelper.OnEvent {
            override fun onEventClick() {
                closeLeftTwo()
            }
        })
        // Commits the panel: copyPhotos is copied into marketPhotos if present, otherwise into
        // photos. The two preview images are then reloaded, and the second is hidden when fewer
        // than two paths remain.
        ClickHelper.doubleClick(findViewById(R.id.iv_left_complate), object : ClickHelper.OnEvent {
            override fun onEventClick() {
                if (marketPhotos != null) {
                    val aa: MutableList<String> = ArrayList()
                    aa.addAll(copyPhotos!!.paths!!)
                    marketPhotos!!.paths = aa
                    Glide.with(this@PhotoPreviewActivity).load(marketPhotos!!.paths!![0])
                        .into(findViewById<ImageView>(R.id.iv_one))
                    if (marketPhotos!!.paths!!.size >= 2) {
                        Glide.with(this@PhotoPreviewActivity).load(marketPhotos!!.paths!![1])
                            .into(findViewById<ImageView>(R.id.iv_two))
                    } else {
                        findViewById<ImageView>(R.id.iv_two).visibility = View.GONE
                    }

                } else {
                    val aa: MutableList<String> = ArrayList()
                    aa.addAll(copyPhotos!!.paths!!)
                    photos!!.paths = aa
                    Glide.with(this@PhotoPreviewActivity).load(photos!!.paths!![0])
                        .into(findViewById<ImageView>(R.id.iv_one))
                    if (photos!!.paths!!.size >= 2) {
                        Glide.with(this@PhotoPreviewActivity).load(photos!!.paths!![1])
                            .into(findViewById<ImageView>(R.id.iv_two))
                    } else {
                        findViewById<ImageView>(R.id.iv_two).visibility = View.GONE
                    }
                }
                closeLeftTwo()
            }
        })
        // The same rotate-left steps as tv_to_left, applied to copyPhotos. The whole adapter is
        // refreshed afterwards.
        ClickHelper.doubleClick(
            findViewById(R.id.tv_to_left_one_action),
            object : ClickHelper.OnEvent {
                override fun onEventClick() {
                    if (copyPhotos != null) {
                        if (copyPhotos!!.paths!!.size > 0) {
                            val options = BitmapFactory.Options()
                            var bitmap: Bitmap? = BitmapFactory.decodeFile(
                                copyPhotos!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem],
                                options
                            )
                            // Correct the stored EXIF orientation before rotating left
                            val degree =
                                copyPhotos!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem].readPictureDegree()
                            if (degree != 0) {
                                bitmap =
                                    bitmap.rotateBitmap(degree)
                            }
                            if (bitmap != null) {
                                val rotated = rotaingImageView(-90, bitmap)
                                if (rotated != null) {
                                    val saveFile = FileHelper.getSaveFile(
                                        this@PhotoPreviewActivity,
                                        "" + System.currentTimeMillis() + ".png"
                                    )
                                    if (rotated.saveBitmap(saveFile)) {
                                        rotated.recycle()
                                        copyPhotos!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] =
                                            saveFile.absolutePath
                                        mAdapter.notifyDataSetChanged()
                                    }
                                }
                            }
                        }
                    }
                }
            })

        // Shows the loading dialog and sends only the first path to the view model call for this
        // contentType. The answer arrives in the matching observer in startObserve, which also
        // dismisses the dialog.
        ClickHelper.doubleClick(
            findViewById(R.id.tv_immediate_verification),
            object : ClickHelper.OnEvent {
                override fun onEventClick() {
                    loadFull1(this@PhotoPreviewActivity) {
                        if (photos != null) {
                            if (dialogGX == null) {
                                dialogGX = LoadingDialog(this@PhotoPreviewActivity)
                            }
                            dialogGX!!.showDialog(supportFragmentManager)

                            when (contentType) {
                                4 -> mViewModel.getBusinessLicenseRecognition(photos!!.paths!![0])
                                3 -> mViewModel.getRedWineIdentyData(photos!!.paths!![0])
                                7 -> mViewModel.getCarIdentyData(photos!!.paths!![0])
                                8 -> mViewModel.getSealIdentyData(photos!!.paths!![0])
                                9 -> mViewModel.getVehicleConformityCertificate(photos!!.paths!![0])
                            }
                        }
                    }
                }
            })
        // Modes other than 3, 7, 8 and 9 open the identify dialog. Those four modes start
        // recognition in the same way as the verification button, except that mode 4 has no branch
        // here.
        ClickHelper.doubleClick(
            findViewById<LinearLayout>(R.id.ly_complte), object : ClickHelper.OnEvent {
                override fun onEventClick() {

                    loadInter(this@PhotoPreviewActivity) {
                        if (photos != null && contentType !in arrayOf(3, 7, 8, 9)) {
                            showIdentifyTextDialog(contentType)
                        } else if (photos != null) {
                            if (dialogGX == null) {
                                dialogGX = LoadingDialog(this@PhotoPreviewActivity)
                            }

                            dialogGX!!.showDialog(supportFragmentManager)

                            when (contentType) {
                                3 -> mViewModel.getRedWineIdentyData(photos!!.paths!![0])
                                7 -> mViewModel.getCarIdentyData(photos!!.paths!![0])
                                8 -> mViewModel.getSealIdentyData(photos!!.paths!![0])
                                9 -> mViewModel.getVehicleConformityCertificate(photos!!.paths!![0])
                            }
                        }
                    }


                }
            })
    }

    /**
     * The page index saved when retake is pressed. onActivityResult writes the returned path into
     * this slot.
     */
    var aginIndex = 0

    /**
     * Forwards progress to the loading dialog only while it is showing. With 3 paths, the save
     * loop sends 0, then 1, 2 and 3 out of 3.
     */
    fun updateProgress(index: Int) {
        if (dialogGX != null && dialogGX!!.getDialog() != null && dialogGX!!.getDialog()!!.isShowing()) {
            dialogGX!!.updateProgress(index, photos!!.paths!!.size)
        }
    }

    /**
     * Draws content onto the given bitmap, saves the result as a new PNG and stores its path at
     * positon in marketPhotos only. photos keeps the unmarked path. Returns true only when the
     * file was saved. The input bitmap is recycled once drawing succeeds, and the drawn one is
     * recycled when saving fails. marketPhotos must be non-null.
     */
    fun addMarket(bitmap: Bitmap, content: String, positon: Int): Boolean {
        val aa = drawTextToBitmap(this@PhotoPreviewActivity, bitmap, content)
        if (aa != null) {
            bitmap.recycle();
            val saveFile =
                FileHelper.getSaveFile(this@PhotoPreviewActivity, "" + System.currentTimeMillis() + ".png")
            Log.v("fiflepath", photos!!.paths!![0])
            Log.v("fiflepathMarket", marketPhotos!!.paths!![0])
            if (aa.saveBitmap(saveFile)) {
                marketPhotos!!.paths!![positon] =
                    saveFile.absolutePath
                Log.v("fiflepath", photos!!.paths!![0])
                Log.v("fiflepathMarket", marketPhotos!!.paths!![0])
                return true
            } else {
                aa.recycle()
            }
        }
        return false
    }

    /**
     * Returns from the rotate panel to the two-image card view and restores the bottom bar.
     */
    private fun closeLeftTwo() {
        findViewById<FrameLayout>(R.id.fy_imags).visibility = View.GONE
        findViewById<NestedScrollView>(R.id.nv_img_two).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.ry_to_left).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE
    }

    /**
     * The reverse of closeLeftTwo: shows the pager and the page selector and hides the card view
     * and the bottom bar.
     */
    private fun showLeftTwo() {
        findViewById<FrameLayout>(R.id.fy_imags).visibility = View.VISIBLE
        findViewById<NestedScrollView>(R.id.nv_img_two).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.ry_to_left).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.VISIBLE
    }

    /**
     * Switches to the two-image card layout. The first one or two paths are loaded with Glide,
     * crop and retake are hidden, and the rotate-panel button is shown. It needs at least one
     * path.
     */
    private fun showCardTwo() {
        findViewById<NestedScrollView>(R.id.nv_img_two).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fy_imags).visibility = View.GONE
        Glide.with(this@PhotoPreviewActivity).load(photos!!.paths!![0])
            .into(findViewById<ImageView>(R.id.iv_one))
        if (photos!!.paths!!.size >= 2) {
            Glide.with(this@PhotoPreviewActivity).load(photos!!.paths!![1])
                .into(findViewById<ImageView>(R.id.iv_two))
        }
        findViewById<TextView>(R.id.tv_corp_photo).visibility = View.GONE
        findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
        findViewById<TextView>(R.id.tv_to_left_one).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE
    }

    /**
     * Created on first access in initView. Its data is swapped with setNewInstance when deletes,
     * retakes and mode changes replace the list.
     */
    val mAdapter: PreviewAdapter by lazy { PreviewAdapter(this) }


    /**
     * Asks for confirmation before leaving, using the same dialog as retake. The listener is reset
     * so that confirming finishes the activity. Title and message are set after show because the
     * dialog may hold retake text.
     */
    private fun showBackTip() {
        if (commonTipDialog == null) {
            commonTipDialog = CommonTipDialog(this@PhotoPreviewActivity, "提示", "返回将放弃已拍摄页面，确认返回吗？")
        }
        commonTipDialog!!.setConfirmListen(object : CommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                finish()
            }
        })
        commonTipDialog!!.show()
        commonTipDialog!!.setTitle("提示")
        commonTipDialog!!.setType("返回将放弃已拍摄页面，确认返回吗？")
    }

    /**
     * The dialog is built once with identifyText, but its listener is replaced on each call so
     * that it captures the current currentType. Action 0 asks to leave, 1 saves or returns the
     * paths, and 3 and 4 step the pager back or forward.
     */
    fun showIdentifyTextDialog(currentType: Int) {
        if (identifyTextDialog == null) {
            identifyTextDialog = IdentifyTextDialog(this, identifyText)
        }
        identifyTextDialog!!.showDialog(
            supportFragmentManager
        )
        identifyTextDialog!!.setOnSelectButtonListener(object :
            IdentifyTextDialog.OnSelectActionListener {
            override fun sure(type: Int) {
                when (type) {
                    0 -> showBackTip()
                    1 -> {
                        if (photos != null) {
                            // This copy of currentType shadows the callback's type parameter, so
                            // the when inside the observer below tests the content type, not the
                            // dialog action.
                            val type: Int = currentType
                            if (dialogGX == null) {
                                dialogGX =
                                    LoadingDialog(this@PhotoPreviewActivity)
                            }
                            dialogGX!!.showDialog(supportFragmentManager)
                            // In edit mode nothing is inserted. The "isrefresh" flag is set, and
                            // marketPhotos (or photos when null) is returned with code 1009.
                            if (isEdit) {
                                dialogGX?.dismiss()
                                SpUtil.set(
                                    "isrefresh",
                                    true
                                )
                                val intent = Intent()
                                if (marketPhotos != null) {
                                    intent.putExtra("photos", marketPhotos)
                                } else {
                                    intent.putExtra("photos", photos)
                                }
                                setResult(1009, intent)
                                finish()
                            } else {
                                if (photos != null) {
                                    updateProgress(0)

                                    // The new record takes the title from photos, the current
                                    // time, level 0, the contentType and the cardType (or an empty
                                    // string). images holds the photos paths as a JSON array, for
                                    // example ["a.png","b.png"]; marketPhotos is not used here.
                                    val fileRecord = FileRecord()
                                    val currentTime = System.currentTimeMillis()
                                    fileRecord.isFolder = false
                                    fileRecord.title = photos!!.title
                                    fileRecord.creatTime = currentTime;
                                    fileRecord.level = 0
                                    fileRecord.type = contentType
                                    fileRecord.cardType = cardType ?: ""
                                    val aa: MutableList<String> = ArrayList()
                                    var index = 0
                                    for (i in 0 until photos!!.paths!!.size) {
                                        aa.add(photos!!.paths!![i])
                                        index += 1;
                                        updateProgress(index)
                                    }
                                    val json = Gson().toJson(aa)
                                    fileRecord.images = json;
                                    mViewModel.insertFile(fileRecord, "save_insert")
                                    // Waits for the view model's status to equal the "save_insert"
                                    // tag passed to insertFile. The result depends on the type: 2
                                    // gives 999 with no extras, 5 gives 999 with the paths, and
                                    // other types finish without a result.
                                    mViewModel.status.observe(this@PhotoPreviewActivity) {
                                        if (it == "save_insert") {
                                            dialogGX?.dismiss()
                                            SpUtil.set(
                                                "isrefresh",
                                                true
                                            )
                                            val intent = Intent()
                                            when (type) {
                                                2 -> setResult(999, intent)
                                                5 -> {
                                                    if (marketPhotos != null) {
                                                        intent.putExtra(
                                                            "photos",
                                                            marketPhotos
                                                        )
                                                    } else {
                                                        intent.putExtra(
                                                            "photos",
                                                            photos
                                                        )
                                                    }
                                                    setResult(999, intent)
                                                }
                                            }
                                            finish()
                                        }

                                    }
                                }
                            }
                        }
                    }
                    3 -> {
                        findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem =
                            findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem - 1
                    }
                    4 -> {
                        findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem =
                            findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem + 1
                    }
                }
            }
        })
    }

    /**
     * Builds and inserts the same record as the identify dialog's save action, but registers no
     * status observer. It is used from onActivityResult just before the activity finishes.
     */
    private fun insertFile() {
        if (photos != null) {
            updateProgress(0)

            val fileRecord = FileRecord()
            val currentTime = System.currentTimeMillis()
            fileRecord.isFolder = false
            fileRecord.title = photos!!.title
            fileRecord.creatTime = currentTime;
            fileRecord.level = 0
            fileRecord.type = contentType
            fileRecord.cardType = cardType ?: ""
            val aa: MutableList<String> = ArrayList()
            var index = 0
            for (i in 0 until photos!!.paths!!.size) {
                aa.add(photos!!.paths!![i])
                index += 1;
                updateProgress(index)
            }
            val json = Gson().toJson(aa)
            fileRecord.images = json;
            mViewModel.insertFile(fileRecord, "save_insert")
        }

    }

    /**
     * Swaps between the pager and the crop panel. On open, CropView loads the current page,
     * preferring marketPhotos so that a watermarked image is cropped; the index is checked against
     * the list size. On close, CropView's path is cleared with null.
     */
    fun showCorp(ishowCorp: Boolean) {
        if (ishowCorp) {
            findViewById<FrameLayout>(R.id.fy_imags).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_crop).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.ry_corp).visibility = View.VISIBLE
            if (marketPhotos != null) {
                if (marketPhotos!!.paths!!.size > findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                    findViewById<CropView>(R.id.crop_view).setFilePath(
                        marketPhotos!!.paths!!
                            .get(
                                findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
                            )
                    )
                }
            } else {
                if (photos!!.paths!!.size > findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                    findViewById<CropView>(R.id.crop_view).setFilePath(
                        photos!!.paths!!
                            .get(
                                findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
                            )
                    )
                }
            }
        } else {
            findViewById<FrameLayout>(R.id.fy_imags).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fl_crop).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ry_corp).visibility = View.GONE
            findViewById<CropView>(R.id.crop_view).setFilePath(null)
        }
    }

    /**
     * Any exception inside this body is caught and dropped, so a failed replacement leaves the
     * activity open with its lists as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // The retake screen answers 601 with a Photo. Its first path replaces the aginIndex
            // slot in photos and marketPhotos, and that page is refreshed.
            if (requestCode == 600 && resultCode == 601) {
                if (data != null) {
                    val myCollectBeans = data.getParcelableExtra<Photo?>("photos")
                    if (myCollectBeans != null) {
                        if (myCollectBeans.paths != null
                            && myCollectBeans.paths!!.size > 0
                        ) {
                            if (photos != null) {
                                photos!!.paths!![aginIndex] = myCollectBeans.paths!![0]
                                if (marketPhotos != null) {
                                    marketPhotos!!.paths!![aginIndex] = myCollectBeans.paths!![0]
                                }
                                mAdapter.notifyItemChanged(
                                    aginIndex
                                )
                            }
                        }
                    }
                }
            }
            // ResultActivity replies 778 to save the record before closing, and 779 to close
            // without saving. Both finish with 999.
            if (requestCode == 777 && resultCode == 778) {
                insertFile()
                setResult(999)
                finish()
            }
            if (requestCode == 777 && resultCode == 779) {
                setResult(999)
                finish()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The back key goes through the same confirmation as the back icon.
     */
    override fun onBackPressed() {
        showBackTip()
    }

    /**
     * Resolves the view model through Koin's getViewModel.
     */
    override fun initVM(): PhotoViewModel {
        return getViewModel<PhotoViewModel>()
    }

    override fun setLayoutId(): Int {
        return R.layout.duod_activity_photo_preview

    }

    override fun initData() {

    }

    /**
     * Registers one observer for each recognition call. Every observer dismisses the loading
     * dialog after handling its value, and results open ResultActivity with a typeResult number
     * from 0 to 4 and request code 777.
     */
    override fun startObserve() {
        mViewModel.redWineData.observe(this) {
            if (it != null && it.result != null) {
                // Red-wine results open ResultActivity only when hasdetail is 1. Otherwise a
                // KnowTipDialog with an empty confirm action is shown, and a null result shows a
                // toast instead.
                if (it.result!!.hasdetail == 1) {
                    val intent = Intent(this, ResultActivity::class.java)
                        .putExtra("typeResult", 0)
                        .putExtra("redWineResult", it.result as Serializable)
                    startActivityForResult(intent, 777)
                } else {
                    if (knowTipDialog == null) {
                        knowTipDialog = KnowTipDialog(this)
                    }
                    knowTipDialog!!.setConfirmListen(object : KnowTipDialog.OnClickListen {
                        override fun onClickConfrim() {
                        }

                    })
                    knowTipDialog!!.show()
                }

            } else {
                ToastUtil.showShort("无识别结果")
            }
            dialogGX?.dismiss()
        }
        mViewModel.businessLicenseData.observe(this) {
            // Business-licence results need words_result. When it is missing, a KnowTipDialog is
            // shown rather than a toast.
            if (it != null && it.words_result != null) {
                val intent = Intent(this, ResultActivity::class.java)
                    .putExtra("typeResult", 1)
                    .putExtra(
                        "businessLicenseResult",
                        it.words_result as Serializable
                    )
                startActivityForResult(intent, 777)
            } else {
                if (knowTipDialog == null) {
                    knowTipDialog = KnowTipDialog(this)
                }
                knowTipDialog!!.setConfirmListen(object : KnowTipDialog.OnClickListen {
                    override fun onClickConfrim() {
                    }

                })
                knowTipDialog!!.show()
            }
            dialogGX?.dismiss()
        }
        // Car, seal and conformity-certificate results also pass the first image path as "image"
        // so ResultActivity can show it. A missing result shows a toast.
        mViewModel.carIdentyData.observe(this) {
            if (it != null && it.result != null) {
                val intent = Intent(this, ResultActivity::class.java)
                    .putExtra("typeResult", 2)
                    .putExtra("image", photos?.paths!![0])
                    .putExtra("carResult", it as Serializable)
                startActivityForResult(intent, 777)
            } else {
                ToastUtil.showShort("无识别结果")
            }
            dialogGX?.dismiss()
        }
        mViewModel.sealIdentyData.observe(this) {
            if (it != null && it.result != null) {
                val intent = Intent(this, ResultActivity::class.java)
                    .putExtra("typeResult", 3)
                    .putExtra("image", photos?.paths!![0])
                    .putExtra("sealResult", it as Serializable)
                startActivityForResult(intent, 777)
            } else {
                ToastUtil.showShort("无识别结果")
            }
            dialogGX?.dismiss()
        }
        // Conformity-certificate results send only words_result, while car and seal results send
        // the whole response object.
        mViewModel.carQualityData.observe(this) {
            if (it != null && it.words_result != null) {
                val intent = Intent(this, ResultActivity::class.java)
                    .putExtra("typeResult", 4)
                    .putExtra("image", photos?.paths!![0])
                    .putExtra("carQualityResult", it.words_result as Serializable)
                startActivityForResult(intent, 777)
            } else {
                ToastUtil.showShort("无识别结果")
            }
            dialogGX?.dismiss()
        }
    }
}
