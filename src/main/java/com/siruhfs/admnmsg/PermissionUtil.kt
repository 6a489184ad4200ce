package com.siruhfs.admnmsg

import android.app.Activity
import android.app.AppOpsManager
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.os.Process
import android.provider.Settings

/** System and vendor (Xiaomi, vivo) permission checks and settings screens. */
object PermissionUtil {
    // MIUI app-op codes: show on lock screen, start activities from the background.
    private const val MIUI_OP_SHOW_WHEN_LOCKED = 10020
    private const val MIUI_OP_BACKGROUND_START = 10021
    private const val VIVO_PERMISSION_PROVIDER = "content://com.vivo.permissionmanager.provider.permission/"

    fun goVivoMainager(activity: Activity) {
        val intent = Intent()
            .setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")
            .putExtra("packagename", activity.packageName)
        startOrAppSettings(activity, intent)
    }

    fun goMiMainager(activity: Activity) {
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            .setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
            .putExtra("extra_pkgname", activity.packageName)
        startOrAppSettings(activity, intent)
    }

    fun requestFloatPermission(activity: Activity) {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
        startOrAppSettings(activity, intent)
    }

    /** True when this app's live wallpaper is the current wallpaper. */
    fun isBzEnabled(context: Context): Boolean =
        WallpaperManager.getInstance(context).wallpaperInfo?.packageName == context.packageName

    fun checkFloatPermission(context: Context): Boolean = Settings.canDrawOverlays(context)

    /** 0 allowed, 1 not allowed. */
    fun getFloatPermissionStatus(context: Context): Int = if (checkFloatPermission(context)) 0 else 1

    /** MIUI "show on lock screen"; true when it cannot be read. */
    fun canShowLockView(context: Context): Boolean = miuiOpAllowed(context, MIUI_OP_SHOW_WHEN_LOCKED)

    /** vivo lock-screen permission: 0 allowed, 1 not allowed; 0 when it cannot be read. */
    fun getVivoLockStatus(context: Context): Int = vivoState(context, "control_locked_screen_action")

    /** MIUI "start in background"; true when it cannot be read. */
    fun canBackgroundStart(context: Context): Boolean = miuiOpAllowed(context, MIUI_OP_BACKGROUND_START)

    /** vivo background-start permission: 0 allowed, 1 not allowed; 0 when it cannot be read. */
    fun getvivoBgStartActivityPermissionStatus(context: Context): Int = vivoState(context, "start_bg_activity")

    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    private fun startOrAppSettings(activity: Activity, intent: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            // ActivityNotFoundException, or SecurityException for a vendor screen that is not exported
            val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", activity.packageName, null))
            activity.startActivity(details)
        }
    }

    private fun miuiOpAllowed(context: Context, op: Int): Boolean = try {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val method = AppOpsManager::class.java.getMethod(
            "checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java
        )
        method.invoke(appOps, op, Process.myUid(), context.packageName) as Int == AppOpsManager.MODE_ALLOWED
    } catch (e: Exception) {
        true
    }

    private fun vivoState(context: Context, table: String): Int = try {
        context.contentResolver.query(
            Uri.parse(VIVO_PERMISSION_PROVIDER + table), null, "pkgname = ?", arrayOf(context.packageName), null
        )?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getInt(cursor.getColumnIndexOrThrow("currentstate")) else 0
        } ?: 0
    } catch (e: Exception) {
        0
    }
}
