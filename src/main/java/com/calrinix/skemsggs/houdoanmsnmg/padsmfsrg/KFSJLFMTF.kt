/*
 * Shows one feature's introduction screen, chosen by the "contentType" intent extra (11 to 18),
 * with a title, a message and a Lottie animation loaded from a per-feature assets folder. The back
 * button closes the screen. The use button asks for external storage permission through
 * checkPermisssion, whose callback is toEditType; that runs loadFull1 and then opens KFSJLFMTJ
 * with the same contentType. The lifecycle overrides pause, replay and cancel the animation so it
 * runs only while the screen is in the foreground.
 */
package com.calrinix.skemsggs.houdoanmsnmg.padsmfsrg

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.valbelio.awkelrg.checkPermisssion
import com.valbelio.awkelrg.loadFull1
import com.valbelio.awkelrg.permissionExternal
import com.siruhfs.admnmsg.PermissionHelper
import com.siruhfs.admnmsg.ClickUtil
import com.siruhfs.admnmsg.SpUtil
import com.siruhfs.admnmsg.ViewUtil
import com.calrinix.skemsggs.anbanfse.BaseActivity
import com.doaks.amensmg.PermissionTipDialog
import com.calrinix.skemsggs.houdoanmsnmg.camewrm.KFSJLFMTJ
import com.zs.tool.stytem.R

class KFSJLFMTF : BaseActivity() {

    private var wmPermissionsDialog: PermissionTipDialog? = null
    /**
     * Kept after initView so toEditType can forward the same value; stays 1 when the extra is
     * absent.
     */
    private var intentType = 1

    override fun setLayoutId(): Int {
        return R.layout.activity_functional_display
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Both flags are written as true each time this screen is created.
        SpUtil.set("isFirst",true)
        SpUtil.set("isFirstHome",true)

        ViewUtil.setPaddingSmart(this,findViewById<LinearLayout>(R.id.ll_functional_display_all))
        // Everything below, including both click handlers, is set up only inside this block.
        intent?.let {
            intentType = it.getIntExtra("contentType", 1)
            // Each case fills the same three views with its own strings and asset folder. A value
            // outside 11..18, such as the default 1, matches no case: the layout's own texts stay,
            // no animation is loaded or played, and the buttons still work.
            when (intentType) {
                11 -> {
                    findViewById<TextView>(R.id.functional_display_title)
                        .setText("\u6f2b\u753b\u8138")
                    findViewById<TextView>(R.id.functional_display_message)
                        .setText("\u4e00\u952e\u751f\u6210\u4e13\u5c5e\u4f60\u7684\u6f2b\u753b\u795e\u989c")
                    // The images folder is set before setAnimation so the image layers named in
                    // data.json resolve against display_mhl/images; every other case follows the
                    // same order.
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .imageAssetsFolder = "display_mhl/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_mhl/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                12 -> {
                    findViewById<TextView>(R.id.functional_display_title)
                        .setText("\u8001\u7167\u7247\u4fee\u590d")
                    findViewById<TextView>(R.id.functional_display_message)
                        .setText("\u65e0\u635f\u4fee\u590d\u9ad8\u6e05\u753b\u8d28\uff0c\u8fd8\u539f\u4f60\u8bb0\u5fc6\u4e2d\u7684\u8272\u5f69")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .imageAssetsFolder = "display_lzp/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_lzp/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                13 -> {
                    findViewById<TextView>(R.id.functional_display_title)
                        .setText("\u667a\u80fd\u53d8\u7f8e")
                    findViewById<TextView>(R.id.functional_display_message)
                        .setText("\u667a\u80fd\u5339\u914d\u7f8e\u989c\u6570\u503c\uff0c\u8d28\u611f\u4eba\u50cf\u4e00\u952eget")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .imageAssetsFolder = "display_znbm/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_znbm/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                14 -> {
                    findViewById<TextView>(R.id.functional_display_title)
                        .setText("\u4eba\u50cf\u5e74\u9f84\u53d8\u6362")
                    findViewById<TextView>(R.id.functional_display_message)
                        .setText("\u65f6\u5149\u7a7f\u68ad\u673a\uff0c\u642d\u4e58AI\u7b97\u6cd5\u9047\u89c1\u4e0d\u540c\u65f6\u671f\u7684\u4f60")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .imageAssetsFolder = "display_nlbh/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_nlbh/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                15 -> {
                    findViewById<TextView>(R.id.functional_display_title)
                        .setText("\u6d3b\u7167\u7247")
                    findViewById<TextView>(R.id.functional_display_message)
                        .setText("\u667a\u80fd\u56fe\u7247\u63d2\u5e27\u529f\u80fd\uff0c\u8ba9\u4f60\u7684\u56fe\u7247\u201c\u52a8\u201d\u8d77\u6765")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .imageAssetsFolder = "display_hzp/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_hzp/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                16 -> {
                    findViewById<TextView>(R.id.functional_display_title)
                        .setText("\u4eba\u50cf\u62a0\u56fe")
                    findViewById<TextView>(R.id.functional_display_message)
                        .setText("\u667a\u80fd\u62a0\u56fe\uff0c\u53d1\u4e1d\u7ea7\u7ec6\u8282\u5904\u7406")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .imageAssetsFolder = "display_rxkt/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_rxkt/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                17 -> {
                    findViewById<TextView>(R.id.functional_display_title)
                        .setText("\u4eba\u50cf\u878d\u5408")
                    findViewById<TextView>(R.id.functional_display_message)
                        .setText("\u8da3\u5473\u73a9\u6cd5 \u79d2\u53d8\u4eba\u8138")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .imageAssetsFolder = "display_rxrh/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_rxrh/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                18 -> {
                    findViewById<TextView>(R.id.functional_display_title)
                        .setText("\u767e\u53d8\u53d1\u578b")
                    findViewById<TextView>(R.id.functional_display_message)
                        .setText("\u767e\u53d8\u9020\u578b\uff0c\u8d85\u591a\u53d1\u578b\u968f\u5fc3\u6362\uff01")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .imageAssetsFolder = "display_bbfx/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                        .setAnimation("display_bbfx/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
            }
            // finish returns to whichever screen started this one.
            ClickUtil.doubleClick(findViewById<ImageView>(R.id.functional_display_back), object : ClickUtil.OnEvent {
                override fun onEventClick() {
                    finish()
                }
            })

            // Only starts the permission flow; navigation happens later, from the checkPermisssion
            // callback.
            ClickUtil.doubleClick(findViewById<TextView>(R.id.tv_functional_display_immediate_use), object : ClickUtil.OnEvent {
                override fun onEventClick() {
                    checkAndRequestPermission()
                }
            })
        }
    }

    /**
     * All setup is done in initView; nothing is loaded here.
     */
    override fun initData() {
    }


    /**
     * onPause pauses the animation, and it plays again on every onResume, also after a pause
     * without a stop such as the permission prompt.
     */
    override fun onResume() {
        super.onResume()
        findViewById<LottieAnimationView>(R.id.lottie_functional_display)
            .playAnimation()
    }

    override fun onPause() {
        super.onPause()
        findViewById<LottieAnimationView>(R.id.lottie_functional_display)
            .pauseAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the animation for good as the activity goes away; onResume cannot run again after
        // this.
        findViewById<LottieAnimationView>(R.id.lottie_functional_display)
            .cancelAnimation()
    }



    private fun checkAndRequestPermission(){

        // "isHomeFragmentReqPer" persists in SpUtil: the first call finds it unset and stores
        // true, and every later call takes the else branch. Both branches pass request code 2 with
        // toEditType as the callback.
        if (!SpUtil.getBoolean("isHomeFragmentReqPer")) {
            SpUtil.set("isHomeFragmentReqPer",true)
            checkPermisssion(this , permissionExternal,2){
                toEditType()
            }
        } else {
            checkPermisssion(this , permissionExternal,2){
                toEditType()
            }
        }

    }

    private fun toEditType() {
        // The next screen starts only inside loadFull1's callback; until that runs, the user stays
        // on this screen.
        loadFull1(this) {
            var intent = Intent(this, KFSJLFMTJ::class.java)
            // Forwards the feature type so the next screen gets the same contentType value;
            // isCameraToGallery is false on this path.
            intent.putExtra("contentType",intentType)
            intent.putExtra("isCameraToGallery",false)
            startActivity(intent)
            // finish removes this intro from the back stack, so pressing back in KFSJLFMTJ does
            // not return here.
            finish()
        }
    }

    /**
     * 显示权限dialog
     */
    private fun showPermissionDialog() {
        wmPermissionsDialog = PermissionTipDialog(this, 2)
        wmPermissionsDialog!!.setOnSelectButtonListener(object :
            PermissionTipDialog.OnSelectQuitListener {
            override fun sure() {
                PermissionHelper.GoToSetting(this@KFSJLFMTF)
            }
        })
        wmPermissionsDialog!!.show()
    }
}
