/*
 * Shows a protection and settings screen: a list of permission rows (notifications, overlay,
 * background start, lock screen, battery whitelist, usage access and the one read by getbz), each
 * with a status label, plus app settings such as the push toggle, update check, agreement pages,
 * about, feedback and account removal. initView wires the settings taps and initData wires the
 * permission rows. onResume, onActivityResult and getUsage re-read each permission through
 * PermissionUtil, NotifyUtil and UsageUtil, then rewrite that row's label, selected state and
 * enabled state. Most taps call loadInter and run their action in its callback. A permission row
 * opens a system screen and then opens ProtectResultActivity 500 ms later through mHandler, while
 * account removal posts mGoUnlockTask on mHandler2 to wipe stored state and close all activities.
 */
package com.calrinix.skemsggs.moeinkfsr

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope

import com.androidx.utils.PlateInsideActivityUtil
import com.zs.tool.stytem.bean.XTSupUpdateBean as ConfigInfo
import com.amwemt.wmwgrg.UpdateInfo
import com.zs.tool.stytem.bean.XTSupUpdateRequest as VersionRequest
import com.cinsfsj.kejkemg.AgreementStore
import com.cinsfsj.kejkemg.SettingsStore
import com.valbelio.awkelrg.click
import com.valbelio.awkelrg.loadInter
import com.doaks.amensmg.DeleteUserDialog
import com.doaks.amensmg.UnregisterDialog
import com.doaks.amensmg.VersionDialog
import com.zs.tool.stytem.apiall.XTRetrofitClient as ApiFactory
import com.google.gson.Gson
import com.siruhfs.admnmsg.AppInfo
import com.siruhfs.admnmsg.ChannelUtil
import com.siruhfs.admnmsg.ClickUtil
import com.siruhfs.admnmsg.DeviceInfo
import com.siruhfs.admnmsg.HistoryStore
import com.siruhfs.admnmsg.NotifyUtil
import com.siruhfs.admnmsg.PermissionUtil
import com.siruhfs.admnmsg.SpUtil as PrefStore
import com.siruhfs.admnmsg.SpanBuilder
import com.siruhfs.admnmsg.ToastUtil
import com.siruhfs.admnmsg.UsageUtil
import com.siruhfs.admnmsg.VersionChecker
import com.siruhfs.admnmsg.ViewUtil
import com.umeng.analytics.MobclickAgent
import com.calrinix.skemsggs.anbanfse.BaseActivity
import com.zs.tool.stytem.ui.mine.XTAboutUsActivity as AboutActivity
import com.calrinix.skemsggs.wkeamselfsg.WebUtil
import com.zs.tool.stytem.R

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity

class ProtectActivity : BaseActivity() {
    /**
     * Replaced by a new dialog on each successful check that finds a newer version, so it holds
     * only the latest one shown.
     */
    private var versionDialog: VersionDialog? = null
    /**
     * Holds the running update-check coroutine so the next tap can cancel it through the
     * reference.
     */
    private var updateJob: Job? = null
    override fun setLayoutId(): Int {
        return R.layout.duod_activity_protect_sup
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Both flags are written as true every time this screen initialises, whatever they held
        // before.
        PrefStore.set("isFirst", true)
        PrefStore.set("isFirstHome", true)
        // Read once here. Later branches compare it with exact, case-sensitive literals, so a
        // value that differs only in letter case falls into the default branches.
        manufacturer = DeviceInfo.getManufacturer()
        // Builds the hint from three spans: the middle "20%" in a fixed red hex colour, and the
        // text on each side in R.color.ksgcx.
        SpanBuilder.with(findViewById(R.id.tv_xf_hint)).append("修复后预计提升")
            .setForegroundColor(resources.getColor(R.color.ksgcx))
            .append("20%").setForegroundColor(Color.parseColor("#F4422E"))
            .append("不卡慢").setForegroundColor(resources.getColor(R.color.ksgcx))
            .create()
        ViewUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_pro_top));

        findViewById<TextView>(R.id.tv_version).text = "V " + AppInfo.appVersionName;
        // The button's selected state mirrors the stored push flag on entry, and each tap writes
        // the flipped state straight back, so the two stay equal.
        findViewById<ImageButton>(R.id.iv_check).isSelected = SettingsStore.instance.push

        findViewById<ImageButton>(R.id.iv_check).click {
            // The toggle below does not wait for loadInter's callback, because the callback is
            // empty. The flip runs as soon as loadInter returns.
            loadInter {}
            val isSelected = findViewById<ImageButton>(R.id.iv_check).isSelected
            findViewById<ImageButton>(R.id.iv_check).isSelected = !isSelected
            SettingsStore.instance.push = findViewById<ImageButton>(R.id.iv_check).isSelected
        }


        // Each row goes through ClickUtil.doubleClick rather than a plain click listener. This
        // handler logs the "jcgx" event, then does the update check inside loadInter's callback.
        ClickUtil.doubleClick(findViewById<RelativeLayout>(R.id.rl_update1),
            object : ClickUtil.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@ProtectActivity, "jcgx")
                    loadInter {
                        //版本更新
                        val request = VersionRequest().apply {
                            // These three fields are fixed apart from the channel: the config key
                            // picks which server entry is returned, and the channel comes from
                            // ChannelUtil for this context.
                            appSource = "xthz"
                            channelName = ChannelUtil.getChannel(this@ProtectActivity)
                            configKey = "version_message_info"
                        }
                        // The request ends with the screen, and a second tap cancels the earlier
                        // one before it starts its own.
                        updateJob?.cancel()
                        updateJob = lifecycleScope.launch {
                            try {
                                // Called inside the coroutine and its result is read directly. A
                                // network error thrown here lands in the generic catch and shows
                                // the failure toast.
                                val versionInfo = ApiFactory(1).getService().getUpdate(
                                    request
                                )
                                // All three must hold: code 200, non-null data and a non-empty
                                // configValue. For example, code 200 with configValue "" skips to
                                // the else branch and shows the up-to-date toast, not an error.
                                if (versionInfo.code == 200 && versionInfo.data != null && (versionInfo.data as ConfigInfo).configValue.isNullOrEmpty()
                                        .not()
                                ) {
                                    // configValue is itself a JSON string and is parsed into
                                    // UpdateInfo. Malformed JSON throws, and the generic catch
                                    // turns that into the failure toast.
                                    val updataInfo: UpdateInfo? =
                                        Gson().fromJson<UpdateInfo>(
                                            (versionInfo.data as ConfigInfo).configValue,
                                            UpdateInfo::class.java
                                        )
                                    // Only status 1 goes on to compare versions. Any other status
                                    // is reported as already up to date.
                                    if ((versionInfo.data as ConfigInfo).status == 1) {
                                        //状态过滤 检查更新的过滤策略
                                        updataInfo?.apply {
                                            // VersionChecker.isUpdata compares the installed
                                            // version name with versionId. A null versionId
                                            // returns from the whole coroutine, so the user sees
                                            // no toast at all.
                                            if (VersionChecker.isUpdata(
                                                    AppInfo.appVersionName, versionId ?: return@launch
                                                )
                                            ) {
                                                // Every field is force-unwrapped, so a missing body,
                                                // download URL or mustUpdate flag throws here; the
                                                // catch below reports that as a failed check.
                                                versionDialog = VersionDialog(
                                                    this@ProtectActivity,
                                                    versionId!!,
                                                    versionBody!!,
                                                    downloadUrl!!,
                                                    mustUpdate!!
                                                )
                                                versionDialog?.show()
                                            } else {
                                                ToastUtil.showShort("您已是最新版本")
                                            }
                                        }
                                    } else {
                                        ToastUtil.showShort("您已是最新版本")
                                    }
                                } else {
                                    ToastUtil.showShort("您已是最新版本")
                                }
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Exception) {
                                // Every other exception ends up here, including network, JSON
                                // parsing and the force unwraps in the dialog constructor.
                                ToastUtil.showShort("检查更新失败，请稍后重试")
                            }
                        }
                    }


                }
            })

        ClickUtil.doubleClick(
            findViewById<RelativeLayout>(R.id.rl_invite1),
            object : ClickUtil.OnEvent {
                override fun onEventClick() {
                    // Each of these rows logs its own analytics key before loadInter, so the event
                    // is counted even before the page opens.
                    MobclickAgent.onEvent(this@ProtectActivity, "xhys")
                    loadInter {
                        // The first two agreement rows pass 0 as a fourth argument. The SDK and
                        // detailed-list rows further down call showWeb with only key and title.
                        WebUtil.showWeb(this@ProtectActivity, "user_agreement", "用户协议", 0)
                    }
                }
            })

        ClickUtil.doubleClick(
            findViewById<RelativeLayout>(R.id.rl_gywm),
            object : ClickUtil.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@ProtectActivity, "gywm")
                    loadInter {
                        startActivity<AboutActivity>()
                    }
                }
            })

        ClickUtil.doubleClick(
            findViewById<RelativeLayout>(R.id.rl_yjfk),
            object : ClickUtil.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@ProtectActivity, "yjfk")
                    loadInter {
                        startActivity<FeedbackActivity>()
                    }
                }
            })

        ClickUtil.doubleClick(findViewById<RelativeLayout>(R.id.rl_ys),
            object : ClickUtil.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@ProtectActivity, "ysxy")
                    loadInter {
                        WebUtil.showWeb(this@ProtectActivity, "privacy_agreement", "隐私政策", 0)
                    }
                }
            })

        // Account cancellation takes two steps. Agreeing in this type-0 dialog opens
        // showUnRegistAccoutTwo's type-1 dialog, and only agreeing there schedules the exit.
        ClickUtil.doubleClick(findViewById<RelativeLayout>(R.id.rl_delete),
            object : ClickUtil.OnEvent {
                override fun onEventClick() {
                    loadInter {
                        // The dialog is built once and reused. Its listener is set again on every
                        // tap, replacing the earlier one with an identical listener.
                        if (unRegisterDialog == null) {
                            unRegisterDialog = UnregisterDialog(this@ProtectActivity, 0)
                        }
                        unRegisterDialog?.setSurekListen(object : UnregisterDialog.OnClickListen {
                            override fun onClickAgree() {
                                showUnRegistAccoutTwo()
                            }
                        })
                        unRegisterDialog?.show()
                    }
                }
            })

        // Revoking the agreement takes one step: confirming this dialog shows the toast and
        // schedules the same exit task as account cancellation.
        ClickUtil.doubleClick(
            findViewById<RelativeLayout>(R.id.rl_delete_user),
            object : ClickUtil.OnEvent {
                override fun onEventClick() {
                    loadInter {
                        if (deleteUserDialog == null) {
                            deleteUserDialog = DeleteUserDialog(this@ProtectActivity)
                        }
                        deleteUserDialog?.setSureListen(object : DeleteUserDialog.OnClickListen {
                            override fun onClickSure() {
                                // The literal 0 duration equals Toast.LENGTH_SHORT.
                                Toast.makeText(
                                    this@ProtectActivity, "已撤销协议，3s后将自动退出应用", 0
                                ).show()
                                // 3 * 1000L gives 3000 ms, matching the three seconds the toast
                                // promises before exit.
                                mHandler2.postDelayed(mGoUnlockTask, 3 * 1000L);
                            }
                        })
                        deleteUserDialog?.show()
                    }
                }
            })

        ClickUtil.doubleClick(
            findViewById<RelativeLayout>(R.id.rl_sdk),
            object : ClickUtil.OnEvent {
                override fun onEventClick() {
                    loadInter {
                        WebUtil.showWeb(this@ProtectActivity, "sdk_list_agreement", "第三方SDK列表")
                    }
                }
            })

        ClickUtil.doubleClick(
            findViewById<RelativeLayout>(R.id.rl_detailed),
            object : ClickUtil.OnEvent {
                override fun onEventClick() {
                    loadInter {
                        WebUtil.showWeb(
                            this@ProtectActivity,
                            "detailed_list_agreement",
                            "收集个人信息明示清单"
                        )
                    }
                }
            })
    }

    /**
     * Second step of account cancellation. It reuses a single type-1 dialog across calls, and
     * agreeing schedules mGoUnlockTask after 3000 ms on mHandler2.
     */
    fun showUnRegistAccoutTwo() {
        if (unRegisterTwoDialog == null) {
            unRegisterTwoDialog = UnregisterDialog(this@ProtectActivity, 1)
        }
        unRegisterTwoDialog?.setSurekListen(object : UnregisterDialog.OnClickListen {
            override fun onClickAgree() {
                Toast.makeText(this@ProtectActivity, "已注销，3s后将自动退出应用", 0)
                    .show()
                mHandler2.postDelayed(mGoUnlockTask, 3 * 1000L);
            }
        })
        unRegisterTwoDialog?.show()
    }

    //清除协议、推送和历史数据并退出应用
    private val mGoUnlockTask = Runnable {
        // Clears everything still pending on mHandler2 first. If agree was tapped twice and two
        // tasks were posted, the first run removes the second.
        mHandler2.removeCallbacksAndMessages(null)
        // Stored state is reset before the activities close: the agreement flag is set to false,
        // push is turned off and history is cleared.
        AgreementStore.saveAgreement(false)
        SettingsStore.instance.push = false
        HistoryStore.clearHistory()
        // Pops every tracked activity, which is how the app exits after the wipe.
        PlateInsideActivityUtil.getInstance().popAllActivity()

    }
    /**
     * Kept as fields so the same dialog instance is reused on each tap instead of a new one being
     * built.
     */
    var deleteUserDialog: DeleteUserDialog? = null
    var unRegisterDialog: UnregisterDialog? = null
    private var unRegisterTwoDialog: UnregisterDialog? = null
    /**
     * Request codes for startActivityForResult. onActivityResult maps each code to the single row
     * refresh it triggers.
     */
    private val REQUEST_NOTIFA = 1
    private val REQUEST_BACKRUN = 2
    private val REQUEST_CODE_SET_WALLPAPER = 3
    private val RESULT_ACTION_USAGE_ACCESS_SETTINGS = 4
    var manufacturer: String? = null


    override fun initData() {
        // Back is the only tap here that skips loadInter and finishes the screen at once.
        findViewById<ImageView>(R.id.iv_pro_back).setOnClickListener {
            finish()
        }
        //安全与通知
        findViewById<LinearLayout>(R.id.pro_safe_notifa).setOnClickListener {
            loadInter {
                getNotification()
            }
        }
        //悬浮窗
        findViewById<LinearLayout>(R.id.pro_xfc).setOnClickListener {
            loadInter {
                // One manufacturer gets its own permission manager screen, and everyone else gets
                // PermissionUtil's overlay request. On models whose name contains the checked
                // model string, the handler returns early, so the result screen is not opened.
                if (manufacturer == "vivo") {
                    PermissionUtil.goVivoMainager(this);
                    if (Build.MODEL.contains("vivo Y55")) return@loadInter
                } else {
                    PermissionUtil.requestFloatPermission(this);
                }
                // The 500 ms delay lets the settings screen start first, and ProtectResultActivity
                // then opens on top of it. Because the post is on mHandler, onDestroy cancels it
                // if this screen goes away first.
                mHandler.postDelayed({
                startActivity(Intent(this,ProtectResultActivity::class.java))}, 500)
            }
        }
        //后台启动
        findViewById<LinearLayout>(R.id.pro_nitifa).setOnClickListener {
            loadInter {
                // The two manufacturer checks are separate ifs. Any other manufacturer gets only
                // the delayed result screen, although onResume hides this row for them.
                if (manufacturer == "Xiaomi") {
                    PermissionUtil.goMiMainager(this)
                }
                if (manufacturer == "vivo") {
                    PermissionUtil.goVivoMainager(this);
                    if (Build.MODEL.contains("vivo Y55")) return@loadInter
                }
                mHandler.postDelayed({
                    startActivity(Intent(this,ProtectResultActivity::class.java))

                }, 500)
            }

        }
        //锁屏
        findViewById<LinearLayout>(R.id.pro_sp).setOnClickListener {
            loadInter {
                // Same flow as the background-start row: a manufacturer-specific screen, the same
                // early return for the matched model, then the delayed result screen.
                if (manufacturer == "Xiaomi") {
                    PermissionUtil.goMiMainager(this)
                }
                if (manufacturer == "vivo") {
                    PermissionUtil.goVivoMainager(this);
                    if (Build.MODEL.contains("vivo Y55")) return@loadInter
                }
                mHandler.postDelayed({
                    startActivity(Intent(this,ProtectResultActivity::class.java))
                }, 500)
            }
        }

        //白名单
        findViewById<LinearLayout>(R.id.pro_battery).setOnClickListener {
            loadInter {
                // Opens the system whitelist request. The REQUEST_BACKRUN result then re-reads the
                // state through getWhite.
                requestIgnoreBatteryOptimizations();
            }
        }
         //查看使用权限
        ClickUtil.doubleClick(
            findViewById<LinearLayout>(R.id.pro_usage),
            object : ClickUtil.OnEvent {
                override fun onEventClick() {
                    loadInter {
                        // Opens usage-access settings under request code 4. On return,
                        // onActivityResult calls getUsage.
                        val enabled = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                        startActivityForResult(enabled, RESULT_ACTION_USAGE_ACCESS_SETTINGS)
                        mHandler.postDelayed({startActivity(Intent(this@ProtectActivity,ProtectResultActivity::class.java))}, 500);
                    }
                }
            })
    // Usage access is read here and in onActivityResult only. It is not part of onResume, so it
    // changes only through those two paths.
    getUsage()
    }
    private fun getUsage() {
        // Both UsageUtil checks must pass before the row shows as enabled. If either fails, the
        // row keeps its to-enable label and stays tappable.
        if (UsageUtil.isNoOption(this) && UsageUtil.isStatAccessPermissionSet(this)){
            findViewById<TextView>(R.id.tv_bat_usage).text = "已开启";
           findViewById<TextView>(R.id.tv_bat_usage).isSelected = true
            findViewById<LinearLayout>(R.id.pro_usage).isEnabled = false
        }else{
            findViewById<TextView>(R.id.tv_bat_usage).setText("去开启");
            findViewById<TextView>(R.id.tv_bat_usage).setSelected(false);
            findViewById<LinearLayout>(R.id.pro_usage).setEnabled(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // The count in tv_num is 6 for the two manufacturers that also show the lock-screen and
        // background-start rows. It is 4 everywhere else, where those two rows are hidden.
        if ("Xiaomi" == manufacturer || "vivo" == manufacturer) {
            findViewById<TextView>(R.id.tv_num).text = "6"
            findViewById<LinearLayout>(R.id.pro_sp).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.pro_nitifa).visibility = View.VISIBLE
        } else if ("OPPO" == manufacturer) {
            findViewById<TextView>(R.id.tv_num).text = "4"
            findViewById<LinearLayout>(R.id.pro_nitifa).visibility = View.GONE
            findViewById<LinearLayout>(R.id.pro_sp).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_num).text = "4"
            findViewById<LinearLayout>(R.id.pro_sp).visibility = View.GONE
            findViewById<LinearLayout>(R.id.pro_nitifa).visibility = View.GONE
        }
        // Every refresh writes only its own row's views, so the order of these calls does not
        // matter. One manufacturer reads overlay state through getVivo and all others through
        // getFloat.
        getStatu()
        if ("vivo" == manufacturer) {
            getVivo()
        } else {
            getFloat()
        }

        if ("Xiaomi" == manufacturer) {
            getMiStatu()
            getMiSp()
        }
        if ("vivo" == manufacturer) {
            getVivoHt()
            getVivoSp()
        }
        getWhite()
        getbz()
    }

    /**
     * Every status method follows this pattern: when granted, the label shows done, the label is
     * selected and the row is disabled so further taps do nothing. Otherwise the label shows
     * to-enable, it is unselected and the row is re-enabled.
     */
    private fun getbz() {
        if (PermissionUtil.isBzEnabled(this)) {
            findViewById<TextView>(R.id.tv_bz).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_bz).isEnabled = false
            findViewById<TextView>(R.id.tv_bz).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_bz).setText("去开启");
            findViewById<LinearLayout>(R.id.pro_bz).isEnabled = true
            findViewById<TextView>(R.id.tv_bz).isSelected = false
        }
    }

    /**
     * Cached by getStatu and read by getNotification, so a tap acts on the state from the last
     * refresh, not a fresh check.
     */
    var notificationEnabled: Boolean = false
    var notificationChannelEnabled: Boolean = false
    fun getNotification() {
        // On API 26 and up, the settings screen opens when either the app or the "zy" channel is
        // off. Below that, only the app-level flag counts. When nothing is off, the tap does
        // nothing and no result screen opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!notificationEnabled || !notificationChannelEnabled) {
                //android 8.0引导
                val intent = Intent()
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                // The API 26 and up branch passes the package under Settings.EXTRA_APP_PACKAGE's
                // key. The older branch uses the legacy "app_package" and "app_uid" extras
                // instead.
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                startActivityForResult(intent, REQUEST_NOTIFA)
                mHandler.postDelayed({    startActivity(Intent(this,ProtectResultActivity::class.java)) }, 500);
            }
        } else {
            if (!notificationEnabled) {
                val intent = Intent();
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
                startActivityForResult(intent, REQUEST_NOTIFA)
                mHandler.postDelayed({   startActivity(Intent(this,ProtectResultActivity::class.java)) }, 500);
            }
        }

    }

    private fun getStatu() {
        notificationEnabled = NotifyUtil.areNotificationsEnabled(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and up, the row shows fixed only when notifications and the "zy" channel
            // are both enabled. For example, app on but channel off still shows the to-fix label.
            notificationChannelEnabled =
                NotifyUtil.checkNotificationsChannelEnabled(this, "zy")
            if (notificationEnabled && notificationChannelEnabled) {
                findViewById<TextView>(R.id.tv_safe_nit).text = "已修复"
                findViewById<LinearLayout>(R.id.pro_safe_notifa).isEnabled = false
                findViewById<TextView>(R.id.tv_safe_nit).isSelected = true
            } else {
                findViewById<TextView>(R.id.tv_safe_nit).setText("去修复");
                findViewById<LinearLayout>(R.id.pro_safe_notifa).setEnabled(true);
                findViewById<TextView>(R.id.tv_safe_nit).setSelected(false);
            }
        } else {
            // The pre-26 branch wraps the view updates in a try whose catch is empty, so any
            // exception there leaves the row as it was.
            try {
                if (notificationEnabled) {
                    findViewById<TextView>(R.id.tv_safe_nit).text = "已修复"
                    findViewById<LinearLayout>(R.id.pro_safe_notifa).isEnabled = false
                    findViewById<TextView>(R.id.tv_safe_nit).isSelected = true
                } else {
                    findViewById<TextView>(R.id.tv_safe_nit).setText("去修复");
                    findViewById<LinearLayout>(R.id.pro_safe_notifa).isEnabled = true
                    findViewById<TextView>(R.id.tv_safe_nit).setSelected(false);
                }
            } catch (e: Exception) {
            }
        }


    }

    private fun getFloat() {
        // The label text and selection here come from PermissionUtil.checkFloatPermission alone.
        if (PermissionUtil.checkFloatPermission(this)) {
            findViewById<TextView>(R.id.tv_xfc).setText("已修复");
            findViewById<LinearLayout>(R.id.pro_xfc).setEnabled(false);
            findViewById<TextView>(R.id.tv_xfc).setSelected(true)
        } else {
            findViewById<TextView>(R.id.tv_xfc).setText("去修复");
            findViewById<LinearLayout>(R.id.pro_xfc).setEnabled(true);
            findViewById<TextView>(R.id.tv_xfc).setSelected(false);
        }
    }

    private fun getVivo() {
        // Status 1 means off and 0 means on, and the status is read up to twice. Any other value,
        // for example 2, matches neither branch and leaves the row showing its previous state.
        if (PermissionUtil.getFloatPermissionStatus(this) == 1) {
            findViewById<TextView>(R.id.tv_xfc).setText("去修复");
            findViewById<LinearLayout>(R.id.pro_xfc).setEnabled(true);
            findViewById<TextView>(R.id.tv_xfc).setSelected(false);
        } else if (PermissionUtil.getFloatPermissionStatus(this) == 0) {
            findViewById<TextView>(R.id.tv_xfc).setText("已修复");
            findViewById<LinearLayout>(R.id.pro_xfc).setEnabled(false);
            findViewById<TextView>(R.id.tv_xfc).setSelected(true);
        }
    }

    private fun getMiSp() {
        // The label is negated: when PermissionUtil.canShowLockView is false, the row shows the
        // to-enable state.
        if (!PermissionUtil.canShowLockView(this)) {
            findViewById<TextView>(R.id.tv_sp).setText("去开启");
            findViewById<LinearLayout>(R.id.pro_sp).setEnabled(true);
            findViewById<TextView>(R.id.tv_sp).setSelected(false);
        } else {
            findViewById<TextView>(R.id.tv_sp).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_sp).isEnabled = false
            findViewById<TextView>(R.id.tv_sp).isSelected = true
        }
    }

    private fun getVivoSp() {
        // Only status 1 counts as off. Unlike getVivo, every other value, including unexpected
        // ones, is shown as enabled.
        if (PermissionUtil.getVivoLockStatus(this) == 1) {
            findViewById<TextView>(R.id.tv_sp).setText("去开启");
            findViewById<LinearLayout>(R.id.pro_sp).setEnabled(true);
            findViewById<TextView>(R.id.tv_sp).setSelected(false);
        } else {
            findViewById<TextView>(R.id.tv_sp).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_sp).isEnabled = false
            findViewById<TextView>(R.id.tv_sp).isSelected = true
        }
    }

    private fun getMiStatu() {
        // Writes the background-start row, tv_ht and pro_nitifa, not the notification row.
        if (!PermissionUtil.canBackgroundStart(this)) {
            findViewById<TextView>(R.id.tv_ht).setText("去开启");
            findViewById<LinearLayout>(R.id.pro_nitifa).setEnabled(true);
            findViewById<TextView>(R.id.tv_ht).setSelected(false);
        } else {
            findViewById<TextView>(R.id.tv_ht).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_nitifa).isEnabled = false
            findViewById<TextView>(R.id.tv_ht).isSelected = true
        }
    }

    private fun getVivoHt() {
        // Only status 1 counts as off, as in getVivoSp. Any other status shows the
        // background-start row as enabled.
        if (PermissionUtil.getvivoBgStartActivityPermissionStatus(this) == 1) {
            findViewById<TextView>(R.id.tv_ht).setText("去开启");
            findViewById<LinearLayout>(R.id.pro_nitifa).setEnabled(true);
            findViewById<TextView>(R.id.tv_ht).setSelected(false);
        } else {
            findViewById<TextView>(R.id.tv_ht).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_nitifa).isEnabled = false
            findViewById<TextView>(R.id.tv_ht).isSelected = true
        }
    }

    private fun getWhite() {

        // Reports true when the app is already exempt from battery optimisation, and the row then
        // shows done.
        if (PermissionUtil.isIgnoringBatteryOptimizations(this)) {
            ///true白名单 false不在白名单中

            findViewById<TextView>(R.id.tv_bat_whit).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_battery).isEnabled = false
            findViewById<TextView>(R.id.tv_bat_whit).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_bat_whit).setText("去开启");
            findViewById<LinearLayout>(R.id.pro_battery).setEnabled(true);
            findViewById<TextView>(R.id.tv_bat_whit).setSelected(false);

        }
    }

    /**
     * 请求将当前应用加入电池优化白名单
     */
    fun requestIgnoreBatteryOptimizations() {
        try {
            // This system action needs the app's package: URI as its data. If no activity can
            // handle the intent, the exception is only printed and nothing opens.
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.data = Uri.parse("package:$packageName")
            startActivityForResult(intent, REQUEST_BACKRUN)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * mHandler carries the delayed result-screen launches, and onDestroy clears it. mHandler2
     * carries only the exit task, which clears mHandler2 itself when it runs.
     */
    val mHandler = Handler(Looper.getMainLooper())
    var mHandler2 = Handler(Looper.getMainLooper())
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            // super and the refresh share one try whose catch is empty, so an exception in any
            // refresh is dropped and that row keeps its old state.
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == REQUEST_NOTIFA) {
                getStatu()
            } else if (requestCode == REQUEST_BACKRUN) {
                getWhite()
            } else if (requestCode == REQUEST_CODE_SET_WALLPAPER) {
                getbz()
            } else if (requestCode == RESULT_ACTION_USAGE_ACCESS_SETTINGS) {
                getUsage()
            }
        } catch (e: Exception) {

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending ProtectResultActivity launch so it cannot start after this screen has
        // been destroyed.
        mHandler.removeCallbacksAndMessages(null)

    }
}
