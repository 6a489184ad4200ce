/*
 * Shows the pages of one scanned entry in a grid. From this screen the user can batch-select and
 * delete pages, add pages or edit them through other screens, rename the entry, and export it as a
 * PDF, as gallery images or through a share intent. The entry arrives as a Photo extra together
 * with a record id. initData loads the stored FileDaoBean for that id and finds the entry inside
 * it by level: at level 0 it is the record itself, at level 1 it is a child in the record's
 * fileDaoBeans JSON, and at level 2 it is a grandchild one step deeper, matched by creatTime. Each
 * edit re-serialises the JSON from the innermost list outward into fileDaoBean, saves it through
 * the view model, and waits for a matching string tag on the view model's status LiveData.
 * initData relies on photos and level having already been set from the intent in initView.
 */
package com.calrinix.skemsggs.jofemmg

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.amwemt.wmwgrg.ImageBean
import com.zs.tool.stytem.dao.FileDaoBean
import com.daowekrs.awkejnmg.Photo
import com.valbelio.awkelrg.checkPermisssion
import com.valbelio.awkelrg.copySdcardFile
import com.valbelio.awkelrg.loadInter
import com.doaks.amensmg.ShareDialog
import com.doaks.amensmg.LoadingDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.iwurjiw.erklw.PageImageAdapter
import com.iwurjiw.erklw.ImageSelectAdapter
import com.zs.tool.stytem.vm.XTCameraViewModel
import com.zs.tool.stytem.vm.updateFile
import com.siruhfs.admnmsg.ClickUtil
import com.siruhfs.admnmsg.ToastUtil
import com.siruhfs.admnmsg.SpUtil
import com.siruhfs.admnmsg.ViewUtil
import com.siruhfs.admnmsg.PathUtil
import com.calrinix.skemsggs.anbanfse.BaseVMActivity
import com.calrinix.skemsggs.cawmsnfr.KFSJLFMSS
import com.calrinix.skemsggs.cawmsnfr.PhotoPreviewActivity
import com.calrinix.skemsggs.dakmeksgsg.ShareUtil
import com.zs.tool.stytem.R

import java.io.File

import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 扫描详情页
 */
class KFSJLFMSZ : BaseVMActivity<XTCameraViewModel>(){

    /**
     * The entry being shown. Its paths list is mutated in place by add, edit and delete, so it
     * must stay in step with the images JSON written back to the record.
     */
    var photos: Photo?=null

    /**
     * Record id read from the intent and passed to queryFile; it defaults to 0 when the extra is
     * absent.
     */
    private var id = 0

    /**
     * Share dialog, created anew on each share tap; its save callback passes back the chosen
     * action index and, for renaming, the new title.
     */
    var GXShareDialog:ShareDialog?=null

    /**
     * Created lazily by showProgressDialog and dismissed when a load or image update completes.
     */
    private var GXProgressDialog: LoadingDialog?=null

    /**
     * The top-level stored record. Every save writes this whole object back, even when only a
     * nested child changed.
     */
    var fileDaoBean = FileDaoBean()
    /**
     * Children decoded from fileDaoBean.fileDaoBeans at levels 1 and 2. childPositon indexes into
     * this list.
     */
    var childDatas:MutableList<FileDaoBean> = ArrayList<FileDaoBean>()
    /**
     * Grandchildren decoded from one child's fileDaoBeans at level 2. childTwoPositon indexes into
     * this list.
     */
    var childTwoDatas:MutableList<FileDaoBean> = ArrayList<FileDaoBean>()

    /**
     * Nesting depth of the entry inside its record: 0 is the record itself, 1 a child and 2 a
     * grandchild. It chooses which JSON layer each edit rewrites.
     */
    var level: Int = 0

    /**
     * Both positions stay 0 unless initData finds an entry whose creatTime matches
     * photos.creatTime.
     */
    var childPositon = 0
    var childTwoPositon = 0
    /**
     * Copied from the matched record, child or grandchild. isAdd uses it, and it is forwarded to
     * the preview and capture screens.
     */
    var contentType = 0
    /**
     * Number of pages currently ticked in batch mode. The delete handler compares it with
     * paths.size to choose between deleting the whole entry and deleting single pages.
     */
    var isSelectorNumber = 0
    var cardType:String?=null

    /**
     * Selection model for batch mode, rebuilt from photos.paths each time batch mode opens. Its
     * indices line up with photos.paths, and the delete loops rely on that.
     */
    var paths = mutableListOf<ImageBean>()
    /**
     * Adapter for the batch-selection list; the normal page grid uses mAdapter.
     */
    private val adapter  by lazy {
        ImageSelectAdapter(this)
    }
    private val mAdapter by lazy {
        PageImageAdapter(this)
    }
    /**
     * Storage permissions requested before saving a PDF or copying images.
     */
    val ss1 = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
    )

    override fun setLayoutId(): Int {
        return R.layout.duod_activity_scan_complate
    }

    override fun initVM(): XTCameraViewModel? {
        return getViewModel<XTCameraViewModel>()
    }

    /**
     * Wires every button. Each action runs inside a loadInter callback, and most button taps go
     * through ClickUtil.doubleClick.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // Sets both preference flags to true every time this screen opens.
        SpUtil.set("isFirst",true)
        SpUtil.set("isFirst2",true)

        val rl_top = findViewById<RelativeLayout>(R.id.rl_top)
        ViewUtil.setPaddingSmart(this,rl_top)

        findViewById<ImageView>(R.id.iv_back).setImageResource(R.mipmap.vllvz_ugygdh_txriy)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_right).text = "批量"
        findViewById<RecyclerView>(R.id.ry_photo).adapter = mAdapter

        var intent = intent
        if (intent != null){
            // photos and id come only from the intent. If the extra is missing, photos stays null
            // and the later !! dereferences throw.
            photos = intent.getParcelableExtra<Photo>("photos")
            id = intent.getIntExtra("id",0)
            // level comes from the passed entry, and initData needs it to know how deep to look
            // inside the stored record.
            photos.let {
                if (it != null) {
                    level = it.level
                    findViewById<TextView>(R.id.tv_title).text = it.title
                    // The grid is bound to the entry's path list, even an empty one, so added
                    // pages show.
                    if (it.paths!=null){
                        mAdapter.setNewInstance(it.paths)
                    }
                }
            }
        }

        // tv_right does two jobs, chosen by its current text. "批量" enters batch mode, and any
        // other text (the "全选" it is switched to) selects every page.
        findViewById<TextView>(R.id.tv_right).setOnClickListener{
            if (findViewById<TextView>(R.id.tv_right).text.toString().trim() == "批量"){
                // Entering batch mode swaps the grid for the selectable list, hides the bottom
                // bar, and shows the cancel and delete controls.
                loadInter {
                    findViewById<RecyclerView>(R.id.ry_photo_choose).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rly_photo).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_left).text = "取消"
                    findViewById<TextView>(R.id.tv_left).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_title).text = "已选择0项"
                    findViewById<TextView>(R.id.tv_right).text = "全选"
                    findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.ry_photo_choose).adapter = adapter
                    // Resetting the count and rebuilding paths from photos.paths clears any
                    // earlier selection. Every item starts unticked, with its check mark hidden.
                    isSelectorNumber  = 0
                    paths = mutableListOf()
                    photos!!.paths?.let { it ->
                        for (i in 0 until it.size) {
                            val photoBean = ImageBean()
                            val  url = it[i]
                            photoBean.path = url
                            photoBean.isChoose = false
                            photoBean.isShowChoose = false
                            paths.add(photoBean)
                        }
                    }
                    adapter.setNewInstance(paths)
                    // Only a tap on the check icon changes the selection. After updateItems runs,
                    // the item's new isChoose value decides whether the count goes up or down. For
                    // example, ticking 2 of 5 pages gives 2, and unticking one of them gives 1.
                    adapter.setOnItemChildClickListener { madapter, view, position ->
                        if (R.id.iv_choose_state == view.id){
                            adapter.updateItems(position)
                            if (paths[position].isChoose){
                                isSelectorNumber+=1
                            }else{
                                isSelectorNumber-=1
                            }
                            findViewById<TextView>(R.id.tv_title).text = "已选择图片${isSelectorNumber}张"
                        }
                    }
                }
            }else{
                // Select-all makes the count equal paths.size. That sends the next delete down the
                // whole-entry branch.
                isSelectorNumber = paths.size
                findViewById<TextView>(R.id.tv_title).text = "已选择${isSelectorNumber}项"
                adapter.updateAllItems(true)
            }

        }
        // Cancelling restores the normal layout through showOld. The paths selection list is left
        // as it is until batch mode opens again.
        findViewById<TextView>(R.id.tv_left).setOnClickListener{
            showOld()
        }

        // Delete has two cases. If every page is ticked, the whole entry is removed. Otherwise
        // only the ticked pages are removed from the stored images list and from photos.paths.
        // Nothing happens when photos is null.
        ClickUtil.doubleClick(findViewById<TextView>(R.id.tv_delete), object : ClickUtil.OnEvent{
            override fun onEventClick() {
                loadInter {
                    if (photos!=null){
                        if (isSelectorNumber == paths.size){
                            // At level 0, a full selection deletes the whole record, but only when
                            // the loaded record's creatTime equals the entry's creatTime. In that
                            // case the handler returns early, and the level 1 and 2 branches below
                            // are skipped.
                            if (level == 0 && fileDaoBean.creatTime!=null && fileDaoBean.creatTime == photos!!.creatTime){
                                mViewModel!!.deleteFile(fileDaoBean, "delete_all")
                                // Each call to observe adds another observer on status for this
                                // activity's lifecycle. Earlier observers stay registered and
                                // react again whenever status later takes their tag.
                                mViewModel!!.status.observe(this@KFSJLFMSZ, Observer {
                                    if ("delete_all" == it){
                                        SpUtil.set("isrefresh",true)
                                        finish()
                                    }
                                });
                                return@loadInter
                            }
                            if (level == 1){
                                childDatas?.let {entry->
                                    if (entry.size>childPositon){
                                        // Level 1: the child at childPositon is dropped from the
                                        // list, and the shortened list becomes the record's new
                                        // fileDaoBeans JSON. The screen then finishes because the
                                        // entry no longer exists.
                                        entry.removeAt(childPositon)
                                        val gson = Gson()
                                        fileDaoBean.fileDaoBeans = gson.toJson(entry)
                                        mViewModel.updateFile(fileDaoBean, "delete_iamge")
                                        mViewModel.status.observe(this@KFSJLFMSZ, Observer {
                                            if ("delete_iamge" == it){
                                                SpUtil.set("isrefresh",true)
                                                finish()
                                            }
                                        });
                                    }
                                }
                            }else if (level == 2){
                                childTwoDatas?.let {entry->
                                    if (entry.size>childTwoPositon){
                                        val gson = Gson()
                                        // Level 2: the grandchild is removed, and the JSON is then
                                        // rebuilt from the inside out. First the child's
                                        // fileDaoBeans is rewritten, then the record's. The order
                                        // matters, because the outer JSON embeds the child's new
                                        // string.
                                        entry.removeAt(childTwoPositon)
                                        childDatas[childPositon].fileDaoBeans = gson.toJson(entry)
                                        fileDaoBean.fileDaoBeans = gson.toJson(childDatas)
                                        mViewModel.updateFile(fileDaoBean, "delete_iamge")
                                        mViewModel.status.observe(this@KFSJLFMSZ, Observer {
                                            if ("delete_iamge" == it){
                                                SpUtil.set("isrefresh",true)
                                                finish()
                                            }
                                        });
                                    }
                                }
                            }
                        }else{
                            // Partial delete: the stored images JSON of the matched layer is
                            // decoded, the ticked paths are removed, and the list is encoded back.
                            if (level == 0){
                                if (!fileDaoBean.images.isNullOrEmpty()){
                                    val type = object :TypeToken<MutableList<String>>(){}.type
                                    val gson = Gson()
                                    val iamges : MutableList<String> = gson.fromJson<MutableList<String>>(fileDaoBean.images,type)
                                    // Indices are walked from the end so that removeAt on
                                    // photos.paths does not shift indices not yet visited. For
                                    // example, with pages [a,b,c] and b ticked, index 2 is
                                    // skipped, index 1 removes "b" from both lists, and index 0 is
                                    // unchanged, leaving [a,c].
                                    for (index in photos!!.paths!!.size-1 downTo 0){
                                        if (paths[index].isChoose){
                                            for (j in iamges.size-1 downTo 0){
                                                val path = paths[index].path!!
                                                if (path == iamges[j]){
                                                    // Each ticked path is removed from the stored images
                                                    // list, and the page at the same index is removed
                                                    // from photos.paths.
                                                    iamges.removeAt(j)
                                                    photos!!.paths!!.removeAt(index)
                                                }
                                            }
                                        }
                                    }

                                    fileDaoBean.images = gson.toJson(iamges)
                                }
                            }else if (level == 1){
                                // Same removal as level 0, applied to the child's images list. The
                                // child list is then written back as the record's fileDaoBeans
                                // JSON.
                                if (childDatas.size>childPositon){
                                    if (!childDatas[childPositon].images.isNullOrEmpty()){
                                        val type = object :TypeToken<MutableList<String>>(){}.type
                                        val gson = Gson()
                                        val iamges : MutableList<String> = gson.fromJson<MutableList<String>>(childDatas[childPositon].images,type)
                                        for (index in photos!!.paths!!.size-1 downTo 0){
                                            if (paths[index].isChoose){
                                                for (j in iamges.size-1 downTo 0){
                                                    val path = paths[index].path!!
                                                    if (path == iamges[j]){
                                                        iamges.removeAt(j)
                                                        photos!!.paths!!.removeAt(index)
                                                    }
                                                }
                                            }
                                        }
                                        childDatas[childPositon].images = gson.toJson(iamges)
                                        fileDaoBean.fileDaoBeans = gson.toJson(childDatas)
                                    }
                                }
                            }else if (level == 2){
                                // Same removal, applied to the grandchild's images. The JSON is
                                // then written out to the child layer and after that to the record
                                // layer.
                                if (childTwoDatas.size>childTwoPositon){
                                    if (!childTwoDatas[childTwoPositon].images.isNullOrEmpty()){
                                        val type = object :TypeToken<MutableList<String>>(){}.type
                                        val gson = Gson()
                                        val iamges : MutableList<String> = gson.fromJson<MutableList<String>>(childTwoDatas[childTwoPositon].images,type)
                                        for (index in photos!!.paths!!.size-1 downTo 0){
                                            if (paths[index].isChoose){
                                                for (j in iamges.size-1 downTo 0){
                                                    val path = paths[index].path!!

                                                    if (path == iamges[j]){
                                                        iamges.removeAt(j)
                                                        photos!!.paths!!.removeAt(index)
                                                    }
                                                }
                                            }
                                        }
                                        childTwoDatas[childTwoPositon].images = gson.toJson(iamges)
                                        childDatas[childPositon].fileDaoBeans = gson.toJson(childTwoDatas)
                                        fileDaoBean.fileDaoBeans = gson.toJson(childDatas)
                                    }
                                }
                            }

                            // One save covers all three levels. Once it completes, batch mode
                            // closes and the grid redraws from the shortened photos.paths list.
                            mViewModel.updateFile(fileDaoBean, "delete_iamge")
                            mViewModel.status.observe(this@KFSJLFMSZ, Observer {
                                if ("delete_iamge" == it){
                                    SpUtil.set("isrefresh",true)
                                    showOld()
                                    mAdapter.notifyDataSetChanged()
                                }
                            });
                        }

                    }
                }

            }
        })

        // Opens the preview screen in edit mode with request code 1008. Its 1009 result replaces
        // the page list completely in onActivityResult.
        ClickUtil.doubleClick(findViewById<TextView>(R.id.tv_edit), object : ClickUtil.OnEvent{
            override fun onEventClick() {
                loadInter{
                    startActivityForResult(Intent(this@KFSJLFMSZ, PhotoPreviewActivity::class.java)
                        .putExtra("photos",photos)
                        .putExtra("contentType",contentType)
                        .putExtra("cardType",cardType)
                        .putExtra("isEdit",true),1008)
                }
            }
        })

        ClickUtil.doubleClick(findViewById<TextView>(R.id.tv_add), object : ClickUtil.OnEvent{
            override fun onEventClick() {
                loadInter{
                    // An entry holds at most 20 pages. The capture screen is told how many slots
                    // remain; for example, 13 pages leaves 7. Its 601 result under request 600
                    // appends the new pages.
                    if (photos!!.paths!!.size<20){
                        startActivityForResult(Intent(this@KFSJLFMSZ, KFSJLFMSS::class.java)
                            .putExtra("contentType",contentType)
                            .putExtra("isagin",2)
                            .putExtra("isSelectorqNumber",20-photos!!.paths!!.size)
                            .putExtra("cardType",cardType),600)
                    }else{
                        ToastUtil.showShort("当前已有20张图片，不可继续添加")
                    }
                }
            }

        })
        ClickUtil.doubleClick(findViewById<TextView>(R.id.tv_share), object : ClickUtil.OnEvent{
            override fun onEventClick() {
                loadInter{
                    // The dialog is built with the current title, so the rename option can start
                    // from it.
                    GXShareDialog = ShareDialog(this@KFSJLFMSZ,photos!!.title)
                    GXShareDialog!!.showDialog(supportFragmentManager)
                    GXShareDialog!!.setOnSelectSaveListener(object :ShareDialog.OnSelectSaveListener{
                        override fun save(positon: Int,content:String) {
                                // 0 saves a single PDF and 1 copies every page into the gallery,
                                // both after the permission check. 2 hands the files to another
                                // app, and 3 renames the entry using the dialog's text.
                                when(positon){
                                    0 ->{ checkAndRequestPermission2(1) }
                                    1 ->{checkAndRequestPermission2(2) }
                                    2-> {
                                        // A single page is shared as one File. Several pages are
                                        // shared as a list of Files, in page order.
                                        if (photos!!.paths!!.size == 1){
                                            ShareUtil.openFileByApp(this@KFSJLFMSZ, File(photos!!.paths!![0]))
                                        }else{
                                            val files: MutableList<File> = ArrayList<File>()
                                            for (i in photos!!.paths!!.indices) {
                                                files.add(File(photos!!.paths!![i]))
                                            }
                                            ShareUtil.openFileByApp(this@KFSJLFMSZ, files)
                                        }
                                    }
                                    3->{updateNameDao(content)}
                                }

                        }

                    })                }
            }
        })
    }


    /**
     * Runs the chosen export once checkPermisssion calls back for ss1 with request code 2. type 1
     * writes a PDF and type 2 copies the images out.
     */
    private fun checkAndRequestPermission2(type:Int){

        val PERMISSION_MIM = 2;
        checkPermisssion(this,ss1,PERMISSION_MIM){
            if (type == 1){
                // Output goes to a folder named after the app, under PathUtil.rootPath.
                val path = PathUtil.rootPath.path + "/" + this.resources.getString(R.string.app_name)
                // Every page is passed to imageToPDF with the same target path, which is named by
                // the current time in milliseconds.
                var  pdfPath = File(path+"/" +System.currentTimeMillis()+".pdf")
                for (i in 0 until photos!!.paths!!.size){
                    ShareUtil.imageToPDF(photos!!.paths!![i],pdfPath.absolutePath)
                    // Success is reported only after the last page, and only if the PDF file
                    // exists by then. No message is shown on failure.
                    if (i == photos!!.paths!!.size - 1){
                        if (pdfPath.exists()  ){
                            ToastUtil.showShort("保存本地成功")
                        }
                    }
                }

            }else if (type == 2){
                val path = PathUtil.rootPath.path + "/" + this.resources.getString(R.string.app_name)
                for (i in 0 until photos!!.paths!!.size){
                    // The folder is created on demand before the first copy.
                    if (!File(path).exists()) {
                        File(path).mkdirs()
                    }
                    // The page index suffix keeps the names distinct even when several copies
                    // happen within the same millisecond.
                    val file =  File(path, "${System.currentTimeMillis()}_$i.png")
                    copySdcardFile(photos!!.paths!![i],file.absolutePath)
                    val values = ContentValues()
                    // Each copy is also written into MediaStore as a new image (MediaStore takes no
                    // app-folder path), and a scan broadcast is sent for its file URI.
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")

                    // The !! makes a failed insert throw instead of skipping the page.
                    val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                    // The stored copy is streamed into the new MediaStore entry. Both streams are
                    // closed by use.
                    contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
                    sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://${file.absolutePath}")
                        )
                    )
                }
                // This message is shown once, after all pages have been processed.
                ToastUtil.showShort("保存成功")
            }

        }
    }
    /**
     * No-op, because each action registers its own status observer where it starts.
     */
    override fun startObserve() {
    }

    /**
     * Loads the stored record for id, then works out where the entry sits inside it, using level
     * and photos from initView.
     */
    override fun initData() {
        showProgressDialog()
        mViewModel!!.queryFile(id)
        mViewModel!!.fileBean.observe(this, Observer {
            if (it != null) {
                // This observer runs on every emission of fileBean, so the record and the
                // positions are recomputed each time.
                fileDaoBean = it
                val type = object :TypeToken<MutableList<FileDaoBean>>(){}.type
                val gson = Gson()
                // At level 0 the record's own type and cardType describe the entry.
                if (level ==0){
                    contentType= fileDaoBean.type
                    cardType = fileDaoBean.cardType
                }else if (level == 1){
                    if (!fileDaoBean.fileDaoBeans.isNullOrEmpty()){
                        // fileDaoBeans holds a JSON array of FileDaoBean. An empty or null value is
                        // treated as no children.
                        childDatas = gson.fromJson<MutableList<FileDaoBean>>(fileDaoBean.fileDaoBeans, type)

                    }else{
                        childDatas = mutableListOf()
                    }
                    // The first child whose creatTime equals photos.creatTime wins. If none
                    // matches, childPositon stays 0 and contentType and cardType keep their
                    // earlier values.
                    if (childDatas.size>0){
                        for (i in 0 until childDatas.size){
                            if (childDatas[i].creatTime!=null && childDatas[i].creatTime == photos!!.creatTime){
                                childPositon=i
                                contentType= childDatas[i].type
                                cardType = childDatas[i].cardType
                                break
                            }
                        }
                    }
                }

                else if (level == 2){
                    if (!fileDaoBean.fileDaoBeans.isNullOrEmpty()){
                        childDatas = gson.fromJson<MutableList<FileDaoBean>>(fileDaoBean.fileDaoBeans, type)

                    }else{
                        childDatas = mutableListOf()
                    }


                    if (childDatas.size>0){
                        // Scans each child's own decoded grandchild list for the entry. The
                        // labelled break stops both loops at the first match, which fixes
                        // childPositon and childTwoPositon together.
                        children@ for (i in 0 until childDatas.size){
                            // childTwoDatas is replaced only when this child has non-empty
                            // fileDaoBeans.
                            if ( (!childDatas[i].fileDaoBeans.isNullOrEmpty())){
                                childTwoDatas = gson.fromJson<MutableList<FileDaoBean>>(childDatas[i].fileDaoBeans, type)
                            }

                            if (childTwoDatas.size>0){
                                for (j in 0 until childTwoDatas.size){
                                    if (childTwoDatas[j].creatTime!=null && childTwoDatas[j].creatTime == photos!!.creatTime){
                                        childPositon=i
                                        childTwoPositon=j
                                        contentType= childTwoDatas[j].type
                                        cardType = childTwoDatas[j].cardType
                                        break@children
                                    }
                                }

                            }
                        }

                    }
                }


                // The add button is shown only while isAdd allows more pages. The loading dialog
                // closes after that.
                if (isAdd()){
                    findViewById<TextView>(R.id.tv_add).visibility = View.VISIBLE
                }else{
                    findViewById<TextView>(R.id.tv_add).visibility = View.GONE
                }
                GXProgressDialog?.dismiss()
            }else{
                // A null record means the id no longer exists, so the screen reports the deletion
                // and closes.
                GXProgressDialog?.dismiss()
                ToastUtil.showShort("当前文件已被删除")
                finish()
            }
        });
    }

    /**
     * Says whether pages may be added. contentType 0 allows up to 19 pages before the limit.
     * contentType 1 allows it only for the five listed card types. Any other contentType or
     * cardType gives false. For example, contentType 1 with "护照" and 5 pages gives true.
     */
    private fun isAdd():Boolean{
        when(contentType){
            0->{
                if (photos!!.paths!!.size>=20){
                    return false
                }else{
                    return true
                }
            }
            1->{
                when(cardType){
                    "卡证","户口本","驾驶证","银行卡","护照"->{
                        if(photos!!.paths!!.size>=20){
                            return false
                        } else{
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Any exception thrown while handling a result is caught and ignored, so the screen keeps its
     * current state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // The capture screen's new pages are appended to the current list, and the grid is
            // refreshed before the save starts.
            if (requestCode == 600 &&  resultCode == 601) {
                if (data != null) {
                    //返回的图片列表
                    val temLists = data.getParcelableExtra<Photo>("photos")
                    if (temLists!=null){
                        photos!!.paths!!.addAll(temLists.paths!!)
                    }
                    mAdapter.notifyDataSetChanged()

                    photos?.let {
                        showProgressDialog()
                        // The full page list, old plus new, is copied into a fresh list and saved
                        // as the entry's images.
                        var iamges:MutableList<String> = mutableListOf()
                        for (i in 0 until it.paths!!.size){
                            iamges.add(it!!.paths!![i])
                        }
                        updateDaoImage(iamges)
                        // The add button is hidden only when the count lands exactly on 20.
                        if (iamges.size==20){
                            findViewById<TextView>(R.id.tv_add).visibility = View.GONE
                        }
                    }
                }
            }
            // The edited list from the preview screen replaces photos.paths. The grid is given the
            // new list instance, because setNewInstance needs the new list object.
            if (requestCode == 1008 &&  resultCode == 1009) {
                if (data != null) {
                    //返回的图片列表
                    val temLists = data.getParcelableExtra<Photo>("photos")

                    photos!!.paths= mutableListOf()
                    if (temLists!=null){
                        photos!!.paths!!.addAll(temLists.paths!!)
                    }
                    mAdapter.setNewInstance(photos!!.paths!!)
                    photos?.let {
                        showProgressDialog()
                        var iamges:MutableList<String> = mutableListOf()
                        for (i in 0 until it.paths!!.size){
                            iamges.add(it!!.paths!![i])
                        }
                        updateDaoImage(iamges)
                    }
                }
            }
        } catch (e: Exception) {

        }
    }
    /**
     * Writes the given paths as the images JSON of the layer that holds the entry, then rebuilds
     * the outer JSON layers and saves. At levels 1 and 2 nothing is saved when the stored position
     * is out of range.
     */
    private fun updateDaoImage(iamges: MutableList<String>) {
      if (level == 0){
          fileDaoBean.images = Gson().toJson(iamges)
          updateImagesAction(fileDaoBean)
      }else if (level == 1){
          if (childDatas.size>childPositon){
            val gson = Gson()
            childDatas[childPositon].images = gson.toJson(iamges)
            fileDaoBean.fileDaoBeans = gson.toJson(childDatas)
            updateImagesAction(fileDaoBean)
          }
      }else if (level==2){
          // Both positions are checked because a level 2 write touches the child list and the
          // grandchild list.
          if (childTwoDatas.size>childTwoPositon &&   childDatas.size>childPositon){
              val gson = Gson()
              // Innermost first: the grandchild's images, then the child's fileDaoBeans, then the
              // record's fileDaoBeans.
              childTwoDatas[childTwoPositon].images = gson.toJson(iamges)
              childDatas[childPositon].fileDaoBeans = gson.toJson(childTwoDatas)
              fileDaoBean.fileDaoBeans = gson.toJson(childDatas)
              updateImagesAction(fileDaoBean)
          }
      }
    }


    /**
     * Saves the record under the tag "complate_update_images". When that tag arrives, it marks the
     * list for refresh, closes the loading dialog and redraws the selection adapter.
     */
    private fun updateImagesAction(photoDaoBean: FileDaoBean){
        mViewModel!!.updateFile(photoDaoBean, "complate_update_images")
        mViewModel!!.status.observe(this@KFSJLFMSZ, Observer {
            if ("complate_update_images" == it){
                SpUtil.set("isrefresh",true)
                if (GXProgressDialog!=null){
                    GXProgressDialog?.let {
                        it.dismiss()
                    }
                }
                adapter.notifyDataSetChanged()
            }
        });
    }

    /**
     * Renames the entry at its level, using the same inside-out JSON rebuild as the image updates.
     * The in-memory title and the header change only after the save reports
     * "complate_update_name".
     */
    fun updateNameDao(content :String) {
        if (level == 0){
            fileDaoBean.title = content
            mViewModel!!.updateFile(fileDaoBean, "complate_update_name")
            mViewModel!!.status.observe(this@KFSJLFMSZ, Observer {
                if ("complate_update_name" == it){
                    SpUtil.set("isrefresh",true)
                    photos!!.title = content
                    findViewById<TextView>(R.id.tv_title).text = content
                }
            });
        }else if (level == 1){
            // At levels 1 and 2 the rename is dropped silently when the stored position is out of
            // range.
            if (childDatas.size>childPositon){
                childDatas[childPositon].title = content
                fileDaoBean.fileDaoBeans = Gson().toJson(childDatas)
                mViewModel!!.updateFile(fileDaoBean, "complate_update_name")
                mViewModel!!.status.observe(this@KFSJLFMSZ, Observer {
                    if ("complate_update_name" == it){
                        SpUtil.set("isrefresh",true)
                        photos!!.title = content
                        findViewById<TextView>(R.id.tv_title).text = content
                    }
                });
            }
        }else if (level==2){
            if (childTwoDatas.size>childTwoPositon &&  childDatas.size>childPositon){
                childTwoDatas[childTwoPositon].title = content
                val gson = Gson()
                childDatas[childPositon].fileDaoBeans = gson.toJson(childTwoDatas)
                fileDaoBean.fileDaoBeans = gson.toJson(childDatas)
                mViewModel!!.updateFile(fileDaoBean, "complate_update_name")
                mViewModel!!.status.observe(this@KFSJLFMSZ, Observer {
                    if ("complate_update_name" == it){
                        SpUtil.set("isrefresh",true)
                        photos!!.title = content
                        findViewById<TextView>(R.id.tv_title).text = content
                    }
                });
            }
        }
    }

    /**
     * Returns from batch mode to the normal grid layout, restoring the entry's title and the "批量"
     * label.
     */
    fun showOld() {
        findViewById<TextView>(R.id.tv_left).text = ""
        findViewById<TextView>(R.id.tv_left).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title).text = photos!!.title
        findViewById<TextView>(R.id.tv_right).text = "批量"
        findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
        findViewById<RecyclerView>(R.id.ry_photo_choose).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rly_photo).visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
    }

   /**
    * Creates the loading dialog once and reuses it. Each call shows it again through the fragment
    * manager.
    */
   private fun showProgressDialog() {
        if (GXProgressDialog == null) {
            GXProgressDialog = LoadingDialog(this, 1)
        }
        GXProgressDialog!!.showDialog(supportFragmentManager)
    }


}
