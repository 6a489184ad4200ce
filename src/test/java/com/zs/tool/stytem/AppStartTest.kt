/*
 * Boots the app from the launcher intent the package manager reports, instead of naming an
 * activity, then checks that each home entry is on screen and carries its label, and saves a
 * picture of the drawn window. The fixed qualifiers give every run the same 360 by 760 dp screen,
 * so the visibility checks and the picture do not depend on the host's default size.
 */
package com.zs.tool.stytem

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Starts the app from its launcher intent, as Android would, and checks the home screen's entries. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
class AppStartTest {

    @Test
    fun launcherIntentShowsHomeWithAllEntries() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // The launcher component's class is loaded by name and narrowed with asSubclass, which
        // throws ClassCastException before setup when that activity is not a FragmentActivity.
        val activityClass = Class.forName(launch.component!!.className).asSubclass(FragmentActivity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        // Idling the main looper runs work that setup posted, such as layout passes, so the views
        // have sizes before they are inspected.
        ShadowLooper.idleMainLooper()

        val labels = mapOf(
            R.id.tv_yyzzhy to "营业执照核验", R.id.tv_hjsb to "红酒识别", R.id.ll_clsb to "车辆识别",
            R.id.tv_clhgzjc to "车辆合格证识别", R.id.ll_home_rxmh to "漫画脸", R.id.tv_home_bbfx to "百变发型",
            R.id.tv_home_rxkt to "人像抠图", R.id.ll_home_pct to "拼长图"
        )
        for ((id, label) in labels) {
            val view = activity.findViewById<View>(id)
            // isShown only checks visibility up the parent chain; getGlobalVisibleRect also needs
            // part of the view inside the window, so an entry laid out off screen fails with its
            // label as the message.
            assertTrue(label, view.isShown && view.getGlobalVisibleRect(android.graphics.Rect()))
            assertTrue(label, textOf(view).contains(label))
        }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_mine).visibility)

        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The path comes from the "screenshot" system property and defaults to
        // target/home-screenshot.png; mkdirs creates any missing parent folders before the PNG is
        // written.
        val out = File(System.getProperty("screenshot", "target/home-screenshot.png"))
        out.absoluteFile.parentFile?.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(out.length() > 0)
    }

    /**
     * Collects text depth first: a TextView gives its own text, a ViewGroup joins its children's
     * texts with spaces, and any other view gives "", so a label inside a layout entry such as
     * ll_clsb is still found.
     */
    private fun textOf(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is android.view.ViewGroup -> (0 until view.childCount).joinToString(" ") { textOf(view.getChildAt(it)) }
        else -> ""
    }
}
