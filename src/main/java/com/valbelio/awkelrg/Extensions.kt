/*
 * Top-level helpers used across the app: resource lookups, click debouncing kept in view tags,
 * soft keyboard control, bitmap and file conversions, EXIF rotation, pinyin text, multipart
 * request parts, ad flows and runtime permission requests. Debouncing works in two steps:
 * clickWithTrigger saves the delay in a tag, and clickEnable compares each click against a
 * last-click tag and then updates it. The ad helpers share the two main-thread handlers. Each flow
 * posts a five-second fallback and clears it when the ad shows, closes or pays out. All-files
 * access leaves for the system settings screen and is checked again by
 * checkManagePermisssionOnActivitResult when the result comes back.
 */
package com.valbelio.awkelrg

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import com.androidx.basis.BasisTask
import com.androidx.provider.callback.ResourceCallback
import com.androidx.provider.luck.LuckWork
import com.doaks.amensmg.PermissionTipDialog
import com.doaks.amensmg.PermissionDeniedDialog
import com.doaks.amensmg.WatchAdDialog
import com.github.promeg.pinyinhelper.Pinyin
import com.sfkkees.apdklse.KFSJLFMSM
import com.siruhfs.admnmsg.ToastUtil
import com.siruhfs.admnmsg.DensityUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zs.tool.stytem.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Main-looper handler that holds the five-second fallback of the full-screen ad flows.
 * removeCallbacksAndMessages(null) clears every pending task on it, so any flow that calls it also
 * cancels a timer started by another flow.
 */
internal val newHandlerFull: Handler = Handler(Looper.getMainLooper())

/**
 * Main-looper handler that holds the fallback toast of loadReward. It is cleared the same way as
 * newHandlerFull but is kept apart from it, so a full-screen flow does not cancel the reward
 * timer.
 */
internal val newHandlerReward: Handler = Handler(Looper.getMainLooper())

/** Context 的 [colorRes] 资源 ID 对应的颜色 */
fun Context.color(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

/** View 的 [colorRes] 资源 ID 对应的颜色 */
fun View.color(@ColorRes colorRes: Int): Int = context.color(colorRes)

/** Context 的 [textRes] 资源 ID 对应的文本 */
fun Context.text(@StringRes textRes: Int): String = resources.getString(textRes)

/** View 的 [textRes] 资源 ID 对应的文本 */
fun View.text(@StringRes textRes: Int): String = context.text(textRes)

/**
 * 属性值的 ID
 *
 */
fun TypedValue.resourceId(resId: Int, theme: Resources.Theme): Int {
    // resolveRefs is true, so references are followed to the final resource. The receiver is
    // overwritten, and its resourceId field becomes the result.
    theme.resolveAttribute(resId, this, true)
    return resourceId
}

/**
 * 将 [layoutId] 填充成 ViewGroup ，[attachToRoot] 为 true 代表作为子 View 添加在当前 ViewGroup 内
 */
fun ViewGroup.inflate(@LayoutRes layoutId: Int, attachToRoot: Boolean = true): View = when (layoutId) {
    -1 -> this
    else -> LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
}

/**
 * 将 String 中的 html 转换为 Spanned （富文本）
 *
 */
@Suppress("DEPRECATION")
fun String?.htmlToSpanned(): CharSequence =
        if (isNullOrEmpty()) "" else HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

/**
 * Stores the delay in a view tag, where clickEnable reads it, and returns the same view so calls
 * can be chained.
 */
fun <T : View> T.withTrigger(delay: Long = 600): T {
    triggerDelay = delay
    return this
}

/**
 * View 的点击事件
 */
fun <T : View> T.click(block: T.() -> Unit) = setOnClickListener { (it as T).block() }

/**
 * View 的扩展，点击事件防抖动
 *
 * 在 [time] 时间间隔内只执行一次
 */
fun <T : View> T.clickWithTrigger(time: Long = 600, block: T.() -> Unit) {
    // The delay is stored before the listener exists, so even the first click is checked against
    // it.
    withTrigger(time)
    setOnClickListener {
        // clickEnable records the time of every click, including rejected ones. With a 600 ms
        // delay, clicks at 1000, 1400 and 1900 ms pass only the first, because each gap (400 ms,
        // 500 ms) is measured from the previous click and not from the last accepted one.
        if (clickEnable()) {
            (it as T).block()
        }
    }
}

/**
 * View 上次点击的时间
 *
 * 默认为 -601
 */
private var <T : View> T.triggerLastTime: Long
    get() = if (getTag(R.id.tag_trigger_last_time) != null) getTag(R.id.tag_trigger_last_time) as Long else -601
    set(value) {
        // The value is kept in the view's own tag, so it lasts as long as the view and each view
        // keeps its own timer.
        setTag(R.id.tag_trigger_last_time, value)
    }

/**
 * View 的 点击防抖动间隔
 *
 * 默认为 600ms
 */
private var <T : View> T.triggerDelay: Long
    get() = if (getTag(R.id.tag_trigger_delay_time) != null) getTag(R.id.tag_trigger_delay_time) as Long else 600
    set(value) {
        // Written only by withTrigger. Views that never had it set use the 600 ms default.
        setTag(R.id.tag_trigger_delay_time, value)
    }

/**
 * 是否允许点击
 *
 */
private fun <T : View> T.clickEnable(): Boolean {
    val currentClickTime = System.currentTimeMillis()
    // The default last time of -601 makes the first click pass, because the current time minus
    // -601 is far above any normal delay.
    val flag = currentClickTime - triggerLastTime >= triggerDelay
    triggerLastTime = currentClickTime
    return flag
}

/** 设置当前 [Activity] 窗口的亮度 */
fun Activity.setBrightness(brightness: Float) {
    // The window's attributes must be assigned back, as below, before the new brightness takes
    // effect. A negative value returns the window to the system brightness.
    val attributes = window.attributes
    attributes.screenBrightness = brightness
    window.attributes = attributes
}

fun View.showSoftInput() {
    // Focus is needed first, because the input method only opens for the focused view.
    requestFocus()
    //获取焦点，以打开键盘
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // SHOW_IMPLICIT asks for the keyboard as a soft request, so the system may choose not to show
    // it.
    inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun View.hideSoftInput() {
    // The !! below throws if the service lookup returns null. Hiding uses this view's window
    // token, so the view must be attached to a window.
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    imm!!.hideSoftInputFromWindow(windowToken, 0) //隐藏键盘
}

fun Long.toDateTime(pattern: String): String {
    // The receiver is epoch milliseconds and is formatted in the device's default locale. A new
    // formatter is built on each call.
    val sdf = SimpleDateFormat(pattern, Locale.getDefault())
    return sdf.format(this)
}

fun Context.checkLogin(then: (() -> Unit)? = null): Boolean {
    // then runs only when the user is logged in. The Boolean lets callers branch on the result as
    // well.
    return if (isLogin()) {
        then?.invoke()
        true
    } else {
        false
    }
}

fun isLogin(): Boolean {
    // Both the in-memory login flag and a stored cookie must be present.
    return loginState && CookieUtil.hasCookie()

}

fun isMobileNO(mobiles: String?): Boolean {


    return try {
        // Matches exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
        // "13812345678" matches and "12812345678" does not.
        val regex = "^1[3-9]\\d{9}\$"
        val p = Pattern.compile(regex)
        // A null argument makes matcher throw. The catch below turns that into false.
        val m = p.matcher(mobiles)
        m.matches()
    } catch (e: Exception) {
        false
    }
}

/**
 * Returns null when the file is missing or cannot be read. Otherwise it returns the whole file
 * contents.
 */
fun file2byte(tradeFile: File?): ByteArray? {
    var buffer: ByteArray? = null
    try {
        val fis = FileInputStream(tradeFile)
        val bos = ByteArrayOutputStream()
        val b = ByteArray(1024)
        var n: Int
        // Reads in 1024-byte chunks and copies only the n bytes each read returned, until read
        // signals end of file with -1.
        while (fis.read(b).also { n = it } != -1) {
            bos.write(b, 0, n)
        }
        fis.close()
        bos.close()
        buffer = bos.toByteArray()
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return buffer
}



fun bitmapToByte(bitmap: Bitmap): ByteArray? {
    val baos = ByteArrayOutputStream()
    // PNG is lossless, so the quality value of 100 has no effect.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
    // The input bitmap is recycled here, so the caller must not use it after this call.
    bitmap.recycle()
    return baos.toByteArray()
}


fun saveBitmap(bm: Bitmap, f: File?): Boolean {
    try {
        val out = FileOutputStream(f)
        // Writes JPEG at the highest quality. The method returns true only when writing and
        // closing both succeed, and false on any I/O failure.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, out)
        out.flush()
        out.close()
        return true
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    } catch (e: IOException) {
    }
    return false
}


///添加文字
fun drawTextToBitmap(context: Context, mbitmap: Bitmap, text: String): Bitmap {
    val width: Int = mbitmap.getWidth()
    val height: Int = mbitmap.getHeight()
    val config: Bitmap.Config = mbitmap.getConfig()
    val p = Paint(Paint.ANTI_ALIAS_FLAG)
    // Colour and text size are fixed: the text size is 14 dp turned into pixels.
    p.color = context.resources.getColor(R.color.crkcq_lolvalf)
    p.textSize = DensityUtil.dp2px(14f).toFloat()
    p.isAntiAlias = true
    // A mutable copy is needed for the canvas to draw on. The caller gets this copy back, and the
    // original is recycled further down.
    val bmp = mbitmap.copy(config, true)
    val canvas = Canvas(bmp)
    canvas.save()
    val px = 80
    // The canvas rotates 30 degrees counter-clockwise around the top-left corner. That is why each
    // row starts at -width, so the tilted text still reaches the corners.
    canvas.rotate(-30f)
    var left = 0f
    val w_text: Float = p.measureText(text)
    // Rows start one tenth of the height down and then step by that amount plus 80 px. For height
    // 1000 the rows fall at 100, 280, 460, 640, 820 and 1000.
    val top = height / 10
    val bottom = 0f
    var i = 0
    // Rows run down to the larger of the two sides, so both portrait and landscape images are
    // covered.
    if (height > width) {
        var index = top
        while (index <= height) {
            // 奇数行错开一个文字宽度
            left = -width.toFloat() + i % 2 * w_text
            while (left < width) {
                canvas.drawText(text, left, index + bottom, p)
                // Each copy advances two text widths, leaving a gap of one text width. Shifting
                // the odd rows places their text in the gaps of the rows next to them.
                left += 2 * w_text
            }
            index += top + px
            i += 1
        }
    } else {
        var index = top
        while (index <= width) {
            // 奇数行错开一个文字宽度
            left = -width.toFloat() + i % 2 * w_text
            while (left < width) {
                canvas.drawText(text, left, index + bottom, p)
                left += 2 * w_text
            }
            index += top + px
            i += 1
        }
    }
    // After this point only the returned copy is valid.
    mbitmap.recycle()
    canvas.restore()
    return bmp
}



/**
 * Returns 0 on success and -1 on any exception, including a missing source or destination path.
 */
fun copySdcardFile(fromFile: String?, toFile: String?): Int {
    var fosfrom: FileInputStream? = null
    var fosto: FileOutputStream? = null
    return try {
        fosfrom = FileInputStream(fromFile)
        fosto = FileOutputStream(toFile)
        val bt = ByteArray(1024)
        var c: Int
        // The loop copies while read returns more than 0 bytes and stops at end of file.
        while (fosfrom.read(bt).also { c = it } > 0) {
            fosto.write(bt, 0, c)
        }
        fosfrom.close()
        fosto.close()
        0
    } catch (ex: Exception) {
        -1
    } finally {
        // The finally block closes the streams even when the copy failed partway through.
        fosfrom?.close()
        fosto?.close()
    }
}



//旋转图片
fun rotaingImageView(angle: Int, bitmap: Bitmap?): Bitmap {
    //旋转图片 动作
    val matrix = Matrix()
    // The angle is in degrees. createBitmap then applies it with filtering to the whole source.
    matrix.postRotate(angle.toFloat())
    // 创建新的图片
    val resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
            bitmap!!.width, bitmap.height, matrix, true)
    // createBitmap can return the same bitmap when the matrix changes nothing (for example, angle
    // 0). The source is recycled only when a new bitmap was made.
    if (resizedBitmap != bitmap && !bitmap.isRecycled()) {
        bitmap.recycle()
    }
    return resizedBitmap
}


/**
 * Returns 0 for a null or empty path, for a read failure, and for any orientation other than the
 * three rotations. Mirrored orientations also give 0.
 */
fun readPictureDegree(path: String?): Int {
    var degree = 0
    if (!path.isNullOrEmpty()) {
        try {
            // ExifInterface reads the orientation tag from the file at this path.
            val exifInterface = ExifInterface(path)
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {

                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    return degree
}

fun rotateBitmap(bitmap: Bitmap?, degress: Int): Bitmap? {
    var bitmap = bitmap
    if (bitmap != null) {
        val m = Matrix()
        m.postRotate(degress.toFloat())
        // Unlike rotaingImageView, this leaves the source bitmap alive. A null input is returned
        // as null.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
        return bitmap
    }
    return bitmap
}


fun getPinYin(input: String): String {
    val sb = StringBuilder()
    val charArray = input.toCharArray()
    for (c in charArray) {
        // Converts one character at a time and joins the results with no separator. The whole
        // string is then lowercased.
        sb.append(Pinyin.toPinyin(c))
    }
    return sb.toString().lowercase(Locale.getDefault())
}

fun getMutil(obj: String): RequestBody {
    // Wraps plain text as a body typed multipart/form-data. toMediaTypeOrNull gives null if the
    // type string cannot be parsed.
    return RequestBody.create("multipart/form-data".toMediaTypeOrNull(), obj)
}

fun getMultPart(file: File, params: String): MultipartBody.Part {
    // The form field is named by params, and the file's own name is sent as the filename.
    val requestBody = RequestBody.create("application/octet-stream".toMediaTypeOrNull(), file)
    return MultipartBody.Part.createFormData(params, file.name, requestBody)
}


fun Activity.loadInter(then: (() -> Unit)? = null){
    // Runs the continuation at once. No ad is involved.
    then?.invoke()
}

fun Activity.loadFull(then: (() -> Unit)? = null){
    // Same as loadInter: the continuation runs immediately.
    then?.invoke()
}






fun Activity.loadFull1(then: (() -> Unit)? = null) {
    // Both switches must be on before the ad dialog appears. Otherwise the continuation runs at
    // once.
    if (BasisTask.isTotalWOnoff() && BasisTask.isInsideLOnoff()) {
        //判断内部广告显示

        val vipDialog = WatchAdDialog(this)
        // Confirming the dialog starts the ad. Closing the dialog skips the ad and continues.
        vipDialog.setSureListener(object : WatchAdDialog.Linstener {
            override fun onClick() {
                // Set once the timeout below has run then, so closing the ad later does not run it again.
                var timedOut = false
                // When getLuckGGSSource returns 7, null is passed instead of an entry looked up by
                // ID.
                LuckWork.loadV(this@loadFull1, if (BasisTask.getLuckGGSSource() == 7) null else
                    BasisTask.getBasisEntryByPID(BasisTask.decryption(BasisTask.BASIS_TWO)), true, object : ResourceCallback() {
                    override fun onClose() {
                        newHandlerFull?.removeCallbacksAndMessages(null);
                        if (!timedOut) then?.invoke()
                    }

                    override fun onShow() {
                        // Once the ad shows, the fallback is cancelled, so the continuation waits
                        // for the ad to close.
                        newHandlerFull?.removeCallbacksAndMessages(null);

                    }

                })
                //加载广告5秒后仍未展示则直接继续
                newHandlerFull.postDelayed({
                    timedOut = true
                    // Runs only if neither onShow nor onClose cleared this task within 5000 ms.
                    then?.invoke()
                }, (5 * 1000).toLong())
            }

            override fun onClose() {
                newHandlerFull?.removeCallbacksAndMessages(null);
                // Declining the ad still lets the caller continue.
                then?.invoke()
            }
        })
        vipDialog.show()
    } else {
        // Clears any fallback left by an earlier flow before continuing straight away.
        newHandlerFull?.removeCallbacksAndMessages(null);

        then?.invoke()
    }
}

fun Activity.loadFullNoAdDialog(then: (() -> Unit)? = null) {
    // Same flow as loadFull1: dialog, ad load, five-second fallback, then the continuation.
    if (BasisTask.isTotalWOnoff() && BasisTask.isInsideLOnoff()) {
        //判断内部广告显示

        val vipDialog = WatchAdDialog(this)
        vipDialog.setSureListener(object : WatchAdDialog.Linstener {
            override fun onClick() {
                // Set once the timeout below has run then, so closing the ad later does not run it again.
                var timedOut = false
                LuckWork.loadV(this@loadFullNoAdDialog, if (BasisTask.getLuckGGSSource() == 7) null else
                    BasisTask.getBasisEntryByPID(BasisTask.decryption(BasisTask.BASIS_TWO)), true, object : ResourceCallback() {
                    override fun onClose() {
                        newHandlerFull?.removeCallbacksAndMessages(null);
                        // The timedOut flag stops a late close from running the continuation a
                        // second time.
                        if (!timedOut) then?.invoke()
                    }

                    override fun onShow() {
                        newHandlerFull?.removeCallbacksAndMessages(null);

                    }

                })
                //加载广告5秒后仍未展示则直接继续
                newHandlerFull.postDelayed({
                    timedOut = true
                    then?.invoke()
                }, (5 * 1000).toLong())
            }

            override fun onClose() {
                newHandlerFull?.removeCallbacksAndMessages(null);
                then?.invoke()
            }
        })
        vipDialog.show()
    } else {
        newHandlerFull?.removeCallbacksAndMessages(null);

        then?.invoke()
    }
}


//激励
fun Activity.loadReward(then: (() -> Unit)? = null) {
    if (BasisTask.isTotalWOnoff() && BasisTask.isInsideLOnoff()) {
        //判断内部广告显示

        val vipDialog = WatchAdDialog(this)
        vipDialog.setSureListener(object : WatchAdDialog.Linstener {
            override fun onClick() {
                //newHandlerReward 检测广告加载时间
                LuckWork.loadV(this@loadReward, if (BasisTask.getLuckGGSSource() == 7) null else
                    BasisTask.getBasisEntryByPID(BasisTask.decryption(BasisTask.BASIS_FOUR)), true, object : ResourceCallback() {
                    // Only a completed reward runs the continuation. Closing the ad or an error
                    // does not unlock anything.
                    override fun onRewardFinish(p0: Int, p1: String?) {
                        newHandlerReward?.removeCallbacksAndMessages(null);
                        then?.invoke()
                    }

                    // Closing the ad only stops the fallback toast. The continuation is not run.
                    override fun onClose() {
                        //newHandlerReward 检测广告加载时间
                        newHandlerReward?.removeCallbacksAndMessages(null);
                    }


                    override fun onShow() {
                        //newHandlerReward 检测广告加载时间
                        newHandlerReward?.removeCallbacksAndMessages(null);
                    }

                    override fun onError() {
                        ToastUtil.showLong("看完激励视频才可解锁使用哦")
                    }
                })
                //加载广告5秒后仍未展示则提示加载失败
                newHandlerReward.postDelayed({
                    // The fallback only shows a toast and never runs the continuation.
                    ToastUtil.showShort("加载失败，请重新再试")
                }, (5 * 1000).toLong())
            }

            // Dismissing the dialog does nothing, so the continuation never runs on this path.
            override fun onClose() {
            }
        })
        vipDialog.show()
    } else {
        //newHandlerReward 检测广告加载时间
        newHandlerReward?.removeCallbacksAndMessages(null);

        // With ads switched off, the reward is granted at once.
        then?.invoke()
    }
}


fun Activity.loadGGNative(view: ViewGroup, type: Int = 0) {
    if (BasisTask.isTotalWOnoff() && BasisTask.isInsideLOnoff()) {
        // Loads a native ad into the given container. When either switch is off, the container is
        // left untouched.
        LuckWork.loadN(this, BasisTask.getBasisEntryByPID(BasisTask.decryption(BasisTask.BASIS_THREE)), view, true, type)
    }
}

//处理6.0的权限
fun FragmentActivity.checkPermisssion(permissions: Array<String>, type: Int = 1, then: (() -> Unit)? = null) {
    // With type 2 on Android 11 or later, all-files access replaces the listed permissions, and
    // the return below skips the normal runtime check.
    if (type == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            val cd = PermissionTipDialog(this, type)
            cd.setOnSelectButtonListener(object : PermissionTipDialog.OnSelectQuitListener {

                override fun sure() {
                    //动态申请管理全部文件权限
                    val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                    // The result comes back to this activity's onActivityResult with
                    // manageExternalStorageRequestCode, where
                    // checkManagePermisssionOnActivitResult can check access again.
                    this@checkPermisssion.startActivityForResult(intent, manageExternalStorageRequestCode)
                }
            })
            cd.show()
        } else {
            then?.invoke()
        }
        return
    }

    // When every permission is already granted, no dialog is shown.
    if (isGranted(*permissions)) {
        then?.invoke()
    } else {
        val cd = PermissionTipDialog(this, type)
        cd.setOnSelectButtonListener(object : PermissionTipDialog.OnSelectQuitListener {

            @SuppressLint("CheckResult")
            override fun sure() {
                val rxPermissions = RxPermissions(this@checkPermisssion)
                // requestEachCombined emits one combined result, which is granted only when every
                // listed permission was granted. Any denial opens the denied dialog instead.
                rxPermissions.requestEachCombined(*permissions).subscribe { permission ->
                    when {
                        permission.granted -> then?.invoke()
                        else ->
                            PermissionDeniedDialog(this@checkPermisssion, type).show()
                    }
                }
            }
        })
        cd.show()
    }
}

/**
 * Storage pair passed to checkPermisssion for file access.
 */
val permissionExternal = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE)
val permissionCarme = arrayOf(Manifest.permission.CAMERA)
/**
 * The third entry is given as a raw permission name rather than a Manifest constant.
 */
val permissionWatermarkLocation = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION, "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS")

/**
 * Request code sent with the all-files settings screen and expected back in onActivityResult.
 */
val manageExternalStorageRequestCode = 1111
/**
 * Return: 判断是否同意权限列表
 */
fun isGranted(vararg permissions: String): Boolean {
    // Stops at the first permission that is not granted. An empty list returns true.
    for (permission in permissions) {
        if (!isGranted(permission)) {
            return false
        }
    }
    return true
}

private fun isGranted(permission: String): Boolean {
    // Below API 23 permissions are granted at install, so they count as granted. The check uses
    // KFSJLFMSM.CONTEXT, not a caller's context.
    return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(
            KFSJLFMSM.CONTEXT,
            permission
    ) == PackageManager.PERMISSION_GRANTED
}


fun checkManagePermisssionOnActivitResult(then: (() -> Unit)? = null) {
    // Checks all-files access again after returning from settings. If it is still missing, a toast
    // is shown and the continuation is dropped.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
        ToastUtil.showLong("无法使用文件权限")
    } else {
        then?.invoke()
    }
}
