/*
 * Drives the settings screen ProtectActivity, reached from home's iv_mine, through each of its
 * rows under Robolectric. It covers the version check, the push switch, the agreement pages,
 * about, feedback, unregister and revoke, and the protection rows that open system settings.
 * MockWebServer stands in for the config and feedback API, with XTRetrofitClient.baseUrl set to it
 * in setUp. config and update build the config reply that the version check and agreement pages
 * parse. Device state such as the manufacturer, app-ops and notification channels is set before
 * settings(), which builds the screen that reads it. settings() also keeps home and the
 * controller, so a test can check home closing or pause and resume the screen.
 */
package com.calrinix.skemsggs.moeinkfsr

import android.app.Activity
import android.app.AppOpsManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.calrinix.skemsggs.jofemmg.MainActivity
import com.calrinix.skemsggs.waitFor
import com.calrinix.skemsggs.wkeamselfsg.WebActivity
import com.cinsfsj.kejkemg.AgreementStore
import com.cinsfsj.kejkemg.SettingsStore
import com.doaks.amensmg.DeleteUserDialog
import com.doaks.amensmg.UnregisterDialog
import com.doaks.amensmg.VersionDialog
import com.google.gson.Gson
import com.siruhfs.admnmsg.VersionChecker
import com.zs.tool.stytem.R
import com.zs.tool.stytem.apiall.XTRetrofitClient
import com.zs.tool.stytem.dao.FileDaoBean
import com.zs.tool.stytem.dao.XTRecordDb
import com.zs.tool.stytem.ui.mine.XTAboutUsActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Robolectric's own WallpaperManager shadow names an SDK 36 class and fails to load on SDK 35: no live wallpaper. */
@Implements(WallpaperManager::class)
class NoWallpaperShadow {
    /**
     * Null tells the caller there is no live wallpaper; this is the one call shadowed.
     */
    @Implementation
    fun getWallpaperInfo(): WallpaperInfo? = null
}

/** Home's iv_mine -> the settings screen (ProtectActivity) and every row it has. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NoWallpaperShadow::class])
class ProtectActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Started in setUp; sameVersionSaysLatestServerDownSaysFailed shuts it down midway so the next
     * check gets no answer.
     */
    private val server = MockWebServer()
    /**
     * Kept so the exit tests can check that home finishes too.
     */
    private lateinit var home: Activity
    /**
     * The controller rather than the activity, so tests can pause, resume or destroy the screen
     * and rebuild it from its intent.
     */
    private lateinit var screen: ActivityController<ProtectActivity>

    @Before
    fun setUp() {
        server.start()
        XTRetrofitClient.baseUrl = server.url("/").toString()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Runs the main looper with its clock moved ms ahead; 0 runs only what is due now. The exit
     * and row tests step it to pin delays to the millisecond.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Builds home and taps iv_mine, then builds ProtectActivity from the intent home started; each
     * call replaces home and screen.
     */
    private fun settings(): ProtectActivity {
        home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        home.findViewById<View>(R.id.iv_mine).performClick()
        screen = Robolectric.buildActivity(ProtectActivity::class.java, started(home, ProtectActivity::class.java)).setup()
        return screen.get()
    }

    /**
     * Fails unless the next started activity is cls, and takes it off the queue.
     */
    private fun started(from: Activity, cls: Class<*>): Intent =
        shadowOf(from).nextStartedActivity.also { assertEquals(cls.name, it.component?.className) }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Reads from whichever dialog is latest, so it follows a dialog that changes its own text
     * between taps.
     */
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id)

    /**
     * The API envelope: code 200, with data holding configValue (a page or a JSON string) and
     * status.
     */
    private fun config(value: String?, status: Int = 1) = MockResponse().setBody(Gson().toJson(
        mapOf("code" to 200, "message" to "ok", "data" to mapOf("configValue" to value, "status" to status))))

    /**
     * The version info is JSON inside configValue, so it is serialized twice: here and again in
     * config.
     */
    private fun update(version: String, mustUpdate: Boolean) = config(Gson().toJson(mapOf(
        "versionId" to version, "versionBody" to "修复问题", "downloadUrl" to "http://dl.test/app.apk", "mustUpdate" to mustUpdate)))

    /**
     * Push starts on, and switching it off must stick: a screen rebuilt from the same intent reads
     * it back as off.
     */
    @Test
    fun versionShownAndPushSwitchSurvivesRestart() {
        val a = settings()
        assertEquals("V 1.0.0", text(a, R.id.tv_version))
        val check = a.findViewById<View>(R.id.iv_check)
        assertTrue(check.isSelected && SettingsStore.instance.push)
        check.performClick()
        assertFalse(check.isSelected || SettingsStore.instance.push)
        // The first screen is destroyed before the rebuild, so the new one can only get the state
        // from SettingsStore.
        screen.pause().stop().destroy()
        val again = Robolectric.buildActivity(ProtectActivity::class.java, screen.intent).setup().get()
        assertFalse(again.findViewById<View>(R.id.iv_check).isSelected)
    }

    @Test
    fun checkUpdateWithNewerVersionShowsDialogThatOpensDownload() {
        // Newer than the app's 1.0.0 that the screen shows.
        server.enqueue(update("9.9.9", false))
        val a = settings()
        a.findViewById<View>(R.id.rl_update1).performClick()
        waitFor { ShadowDialog.getLatestDialog() is VersionDialog }
        // The request is JSON asking for the version_message_info key on the official channel.
        val sent = server.takeRequest().body.readUtf8()
        assertTrue(sent, sent.contains("\"configKey\":\"version_message_info\"") && sent.contains("\"channelName\":\"official\""))
        // The dialog writes V with no space, unlike the settings row's V 1.0.0.
        assertEquals("V9.9.9", dialogText(R.id.tv_version_id).text.toString())
        assertEquals("修复问题", dialogText(R.id.tv_version_body).text.toString())
        dialogText(R.id.tv_version_update).performClick()
        val open = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("http://dl.test/app.apk", open.dataString)
        // Tapping update opens the download URL with ACTION_VIEW and closes this optional dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun mustUpdateDialogCannotBeDismissed() {
        // 1.0.10 is newer than 1.0.0 only when parts compare as numbers; mustUpdate hides close
        // and turns off cancel.
        server.enqueue(update("1.0.10", true))
        settings().findViewById<View>(R.id.rl_update1).performClick()
        waitFor { ShadowDialog.getLatestDialog() is VersionDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(View.GONE, dialogText(R.id.tv_version_close).visibility)
        // Even after the update tap and a back press, the dialog must still be showing.
        dialogText(R.id.tv_version_update).performClick()
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun sameVersionSaysLatestServerDownSaysFailed() {
        // The same version as the app gives the latest-version toast and no dialog.
        server.enqueue(update("1.0.0", false))
        val row = settings().findViewById<View>(R.id.rl_update1)
        row.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "您已是最新版本" }
        assertEquals(1, server.requestCount)
        // After shutdown the next check cannot connect, which must give the failure toast and no
        // dialog.
        server.shutdown()
        ShadowToast.reset()
        Thread.sleep(550) // the row ignores a second tap within 500 ms
        row.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "检查更新失败，请稍后重试" }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun agreementRowsShowTheirConfigPage() {
        // Every request gets a page naming its own configKey, so each row's page shows which key
        // it asked for.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Gson reads the JSON body as a Map, so configKey comes back as a String.
                val key = Gson().fromJson(request.body.readUtf8(), Map::class.java)["configKey"]
                return config("<p>page $key</p>")
            }
        }
        val a = settings()
        // Each row pairs with the config key its page must come from; titles match by index with
        // the title WebActivity must show.
        val rows = listOf(R.id.rl_invite1 to "user_agreement", R.id.rl_ys to "privacy_agreement",
            R.id.rl_sdk to "sdk_list_agreement", R.id.rl_detailed to "detailed_list_agreement")
        val titles = listOf("用户协议", "隐私政策", "第三方SDK列表", "收集个人信息明示清单")
        for ((i, row) in rows.withIndex()) {
            a.findViewById<View>(row.first).performClick()
            // WebActivity is built from the intent the row started.
            val web = Robolectric.buildActivity(WebActivity::class.java, started(a, WebActivity::class.java)).setup().get()
            assertEquals(titles[i], text(web, R.id.web_title))
            val view = shadowOf(web.findViewById<WebView>(R.id.web_view))
            // The page loads only after the config reply arrives, so this waits until
            // loadDataWithBaseURL has been called.
            waitFor { view.lastLoadDataWithBaseURL != null }
            assertEquals("<p>page ${row.second}</p>", view.lastLoadDataWithBaseURL.data)
        }
    }

    @Test
    fun aboutUsShowsVersionAndBackCloses() {
        val a = settings()
        a.findViewById<View>(R.id.rl_gywm).performClick()
        val about = Robolectric.buildActivity(XTAboutUsActivity::class.java, started(a, XTAboutUsActivity::class.java)).setup().get()
        assertEquals("关于我们", text(about, R.id.tv_title))
        // The about screen also writes V with no space.
        assertEquals("V1.0.0", text(about, R.id.tv_version))
        about.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(about.isFinishing)
    }

    @Test
    fun feedbackRefusesEmptyStaysOnFailureAndClosesOnSuccess() {
        val a = settings()
        a.findViewById<View>(R.id.rl_yjfk).performClick()
        val fb = Robolectric.buildActivity(FeedbackActivity::class.java, started(a, FeedbackActivity::class.java)).setup().get()
        val submit = fb.findViewById<View>(R.id.fb_submit)
        // Empty content is refused before any request, so the server count stays 0.
        submit.performClick()
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        assertEquals(0, server.requestCount)

        fb.findViewById<EditText>(R.id.fb_content).setText("识别太慢")
        fb.findViewById<EditText>(R.id.fb_contact).setText("13800000000")
        // A 500 reply shows the failure toast and keeps the screen open with its input.
        server.enqueue(MockResponse().setResponseCode(500))
        submit.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "提交失败，请稍后重试" }
        assertFalse(fb.isFinishing)

        // The success reply uses the same envelope, with data as a plain string.
        server.enqueue(MockResponse().setBody("""{"code":200,"message":"ok","data":"ok"}"""))
        submit.performClick()
        waitFor { fb.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        // Requests are taken in order: the first is the failed attempt and the second the one that
        // succeeded.
        server.takeRequest()
        val sent = server.takeRequest()
        assertEquals("/api/feedback", sent.path)
        // The body is JSON with the typed text, the contact and appSource xthz.
        assertEquals(mapOf("content" to "识别太慢", "contact" to "13800000000", "appSource" to "xthz"),
            Gson().fromJson(sent.body.readUtf8(), Map::class.java))
    }

    /**
     * Turns agreement and push on and stores one record, returning the id that assertExitAfter3s
     * looks up.
     */
    private fun seedStores(): Int {
        AgreementStore.saveAgreement(true)
        SettingsStore.instance.push = true
        return XTRecordDb(app).insert(FileDaoBean().apply { title = "扫描件" })
    }

    /** The exit: nothing before 3 s, then agreement + push cleared, records gone, every screen closed. */
    private fun assertExitAfter3s(a: Activity, record: Int) {
        val prefs = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // At 2.9 s the agreement is still set and the screen is still open.
        idle(2900)
        assertTrue(prefs.getBoolean("agreement", false) && !a.isFinishing)
        // These 100 ms reach exactly 3000 ms, so the clearing must happen at 3 s and no later.
        idle(100)
        // The default true in getBoolean means a removed key fails too; the flag must be stored as
        // false.
        assertFalse(prefs.getBoolean("agreement", true) || SettingsStore.instance.push)
        assertNull(XTRecordDb(app).query(record))
        assertTrue(a.isFinishing && home.isFinishing)
    }

    @Test
    fun unregisterAsksTwiceThenClearsAndExits() {
        val record = seedStores()
        val a = settings()
        a.findViewById<View>(R.id.rl_delete).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is UnregisterDialog)
        // The first confirm only relabels the button from continue to confirm; the second tap
        // unregisters.
        assertEquals("继续注销", dialogText(R.id.tv_dialog_sure).text.toString())
        dialogText(R.id.tv_dialog_sure).performClick()
        assertEquals("确定注销", dialogText(R.id.tv_dialog_sure).text.toString())
        dialogText(R.id.tv_dialog_sure).performClick()
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        assertExitAfter3s(a, record)
    }

    @Test
    fun revokeAgreementClearsAndExits() {
        val record = seedStores()
        val a = settings()
        a.findViewById<View>(R.id.rl_delete_user).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is DeleteUserDialog)
        // One confirm is enough here, unlike unregister.
        dialogText(R.id.tv_dialog_sure).performClick()
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        assertExitAfter3s(a, record)
    }

    /** Taps [row]: the settings screen [action] opens, and 500 ms later ProtectResultActivity. */
    private fun tapRow(a: ProtectActivity, row: Int, action: String): Intent {
        a.findViewById<View>(row).performClick()
        val opened = shadowOf(a).nextStartedActivity
        assertEquals(action, opened.action)
        // idle(499) then idle(1) pin the delay to exactly 500 ms: nothing is started at 499 and
        // the result screen is started at 500.
        idle(499)
        // peek leaves the queue as it is, so started() below still finds the result screen.
        assertNull(shadowOf(a).peekNextStartedActivity())
        idle(1)
        started(a, ProtectResultActivity::class.java)
        // Returns the settings intent so the test can feed a result back for it.
        return opened
    }

    @Test
    fun protectionRowsOpenSettingsThenResultAndRelabelOnReturn() {
        // Notifications off, so the notification row starts out needing a fix.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val a = settings()
        // Four rows on this device with pro_sp hidden, each starting with its to-do label.
        assertEquals("4", text(a, R.id.tv_num))
        assertEquals(View.GONE, a.findViewById<View>(R.id.pro_sp).visibility)
        assertEquals(listOf("去修复", "去修复", "去开启", "去开启"),
            listOf(R.id.tv_safe_nit, R.id.tv_xfc, R.id.tv_bat_whit, R.id.tv_bat_usage).map { text(a, it) })

        val notify = tapRow(a, R.id.pro_safe_notifa, "android.settings.APP_NOTIFICATION_SETTINGS")
        assertEquals(app.packageName, notify.getStringExtra("android.provider.extra.APP_PACKAGE"))
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(true)
        // The result code is cancelled, yet the row relabels from the enabled state it reads on
        // return.
        shadowOf(a).receiveResult(notify, Activity.RESULT_CANCELED, null)
        assertEquals("已修复", text(a, R.id.tv_safe_nit))

        // Overlay is checked on resume rather than on result: pause then resume relabels it.
        assertEquals("package:" + app.packageName, tapRow(a, R.id.pro_xfc, Settings.ACTION_MANAGE_OVERLAY_PERMISSION).dataString)
        ShadowSettings.setCanDrawOverlays(true)
        screen.pause().resume()
        assertEquals("已修复", text(a, R.id.tv_xfc))

        val usage = tapRow(a, R.id.pro_usage, Settings.ACTION_USAGE_ACCESS_SETTINGS)
        // Before the result comes back, the usage intent is made to resolve and the usage-stats
        // app-op is allowed.
        shadowOf(app.packageManager).addResolveInfoForIntent(usage, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "Usage" }
        })
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        shadowOf(a).receiveResult(usage, Activity.RESULT_CANCELED, null)
        assertEquals("已开启", text(a, R.id.tv_bat_usage))

        // Tapped directly; only its settings intent is checked here.
        a.findViewById<View>(R.id.pro_battery).performClick()
        val battery = shadowOf(a).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.action)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        shadowOf(a).receiveResult(battery, Activity.RESULT_CANCELED, null)
        assertEquals("已开启", text(a, R.id.tv_bat_whit))
    }

    @Test
    fun xiaomiShowsSixRowsWithVendorScreensAndLabels() {
        // With manufacturer Xiaomi the screen shows six rows, and both extra rows open MIUI's
        // permission editor for this package.
        ShadowBuild.setManufacturer("Xiaomi")
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // Op 10020 set to ignored leaves tv_sp at its to-do label; allowing it later flips the
        // label on resume.
        appOps.setMode(10020, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        val a = settings()
        assertEquals("6", text(a, R.id.tv_num))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.pro_nitifa).visibility)
        assertEquals("去开启", text(a, R.id.tv_sp))
        assertEquals("已开启", text(a, R.id.tv_ht))
        for (row in listOf(R.id.pro_sp, R.id.pro_nitifa)) {
            val miui = tapRow(a, row, "miui.intent.action.APP_PERM_EDITOR")
            assertEquals(app.packageName, miui.getStringExtra("extra_pkgname"))
        }
        appOps.setMode(10020, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        screen.pause().resume()
        assertEquals("已开启", text(a, R.id.tv_sp))
    }

    @Test
    fun notificationRowNeedsTheZyChannelOn() {
        // With channel zy at IMPORTANCE_NONE the row still asks for a fix; no other notification
        // state changes here.
        app.getSystemService(NotificationManager::class.java)
            .createNotificationChannel(NotificationChannel("zy", "zy", NotificationManager.IMPORTANCE_NONE))
        assertEquals("去修复", text(settings(), R.id.tv_safe_nit))
    }

    /**
     * isUpdata(current, latest) is true only when latest is higher. Parts compare as numbers (1.9
     * vs 1.10.0: 9 < 10), a leading V still counts as newer, and 1.0 is not newer than 1.0.0.
     */
    @Test
    fun versionCheckerComparesDottedVersionsNumerically() {
        assertTrue(VersionChecker.isUpdata("1.0.9", "1.0.10"))
        assertTrue(VersionChecker.isUpdata("1.9", "1.10.0"))
        assertTrue(VersionChecker.isUpdata("1.0.0", "V1.0.1"))
        assertFalse(VersionChecker.isUpdata("1.0.0", "1.0"))
        assertFalse(VersionChecker.isUpdata("2.0.0", "1.99.99"))
    }
}
