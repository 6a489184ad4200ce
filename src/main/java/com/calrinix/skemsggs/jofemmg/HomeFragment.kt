/*
 * Fragment that wires its views to navigation. The camera tiles pass a numeric "contentType" to
 * KFSJLFMSS, and the display tiles pass one to KFSJLFMTF. The settings icon logs an analytics
 * event and opens ProtectActivity, and the photo tile goes through a storage-permission check
 * before opening KFSJLFMTK. Most of these launches run inside the block handed to loadInter, so
 * the activity starts only when that block runs. The "isFirst" preference links initView and
 * onResume, so that loadGGNative fills fl_n_a once after each view setup.
 */
package com.calrinix.skemsggs.jofemmg

import android.content.Intent

import com.daowekrs.awkejnmg.Photo
import com.valbelio.awkelrg.checkPermisssion
import com.valbelio.awkelrg.loadGGNative
import com.valbelio.awkelrg.loadInter
import com.siruhfs.admnmsg.PermissionHelper
import com.siruhfs.admnmsg.ClickUtil
import com.siruhfs.admnmsg.ClickUtil.doubleClick
import com.siruhfs.admnmsg.SpUtil
import com.siruhfs.admnmsg.ViewUtil
import com.umeng.analytics.MobclickAgent
import com.calrinix.skemsggs.anbanfse.BaseFragment
import com.calrinix.skemsggs.cawmsnfr.KFSJLFMSS
import com.calrinix.skemsggs.cawmsnfr.KFSJLFMTK
import com.doaks.amensmg.PermissionTipDialog
import com.calrinix.skemsggs.houdoanmsnmg.padsmfsrg.KFSJLFMTF
import com.calrinix.skemsggs.moeinkfsr.ProtectActivity
import com.zs.tool.stytem.R

import kotlinx.android.synthetic.main.duod_fragment_home_sup.*
import org.jetbrains.anko.support.v4.startActivity

class HomeFragment : BaseFragment() {

    /**
     * Created by showPermissionDialog and replaced on each call to it.
     */
    private var wmPermissionsDialog: PermissionTipDialog? = null
    /**
     * Storage read and write permissions, passed with request code 2 to checkPermisssion.
     */
    val ss1 = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
    override fun initView() {
        ViewUtil.setMargin(requireActivity(), ll_home_top)
        // Setting the flag here makes the next onResume load into fl_n_a; onResume then clears it.
        SpUtil.set("isFirst", true)
        iv_mine.doubleClick(object: ClickUtil.OnEvent{
            override fun onEventClick() {
                // The event is logged before loadInter is called, so it is recorded whether or not
                // the block runs.
                MobclickAgent.onEvent(requireActivity(), "cssmw_setting")
                requireActivity().loadInter {
                    startActivity<ProtectActivity>()
                }
            }
        })
        // The camera tiles pass 4, 3, 7 and 9 as contentType, for example tv_yyzzhy sends 4 to
        // KFSJLFMSS.
        tv_yyzzhy.doubleClick(object : ClickUtil.OnEvent {
            override fun onEventClick() {
                toCamera(4)
            }
        })
        tv_hjsb.doubleClick(object : ClickUtil.OnEvent {
            override fun onEventClick() {
                toCamera(3)
            }
        })
        ll_clsb.doubleClick(object : ClickUtil.OnEvent {
            override fun onEventClick() {
                toCamera(7)
            }
        })
        tv_clhgzjc.doubleClick(object : ClickUtil.OnEvent {
            override fun onEventClick() {
                toCamera(9)
            }
        })
        // The display tiles pass 11, 18 and 16 as contentType to KFSJLFMTF through
        // toFunctionalDisplayActivity.
        ll_home_rxmh.doubleClick(object : ClickUtil.OnEvent {
            override fun onEventClick() {
                toFunctionalDisplayActivity(11)
            }
        })
        tv_home_bbfx.doubleClick(object : ClickUtil.OnEvent {
            override fun onEventClick() {
                toFunctionalDisplayActivity(18)
            }
        })
        tv_home_rxkt.doubleClick(object : ClickUtil.OnEvent {
            override fun onEventClick() {
                toFunctionalDisplayActivity(16)
            }
        })
        ll_home_pct.doubleClick(object: ClickUtil.OnEvent{
            //跳转照片编辑
            override fun onEventClick() {
                checkAndRequestPermission(10)
            }
        })
    }

    private fun toCamera(type: Int) {
        requireActivity().loadInter{
            val intent = Intent(requireContext(), KFSJLFMSS::class.java)
            intent.putExtra("contentType", type)
            startActivity(intent)
        }
    }

    /**
     * 照片编辑跳转
     */
    private fun checkAndRequestPermission(editType: Int) {
        // The flag is written only on the first call. Both branches make the same request, with
        // the same callback to toEditType.
        if(!SpUtil.getBoolean("isHomeFragmentReqPer")){
            SpUtil.set("isHomeFragmentReqPer", true)
            requireActivity().checkPermisssion(ss1, 2) {
                toEditType()
            }
        }else{
            requireActivity().checkPermisssion(ss1, 2) {
                toEditType()
            }
        }
    }

    /**
     * 权限对话框
     */
    private fun showPermissionDialog(){
        // Pressing sure sends the user to the system settings through
        // PermissionHelper.GoToSetting.
        wmPermissionsDialog = PermissionTipDialog(requireActivity(), 2)
        wmPermissionsDialog!!.setOnSelectButtonListener(object : PermissionTipDialog.OnSelectQuitListener {
            override fun sure() {
                PermissionHelper.GoToSetting(requireActivity())
            }
        })
        wmPermissionsDialog!!.show()
    }



    private fun toEditType(){
        //跳转类型页面
        startActivity(Intent(requireActivity(), KFSJLFMTK::class.java))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All three conditions must hold. A missing "photos" extra still gives a null Photo, which
        // is forwarded as it is.
        if (requestCode == 700 && resultCode == 701 && data != null) {
            val photo: Photo? = data.getParcelableExtra("photos")
            startActivity(Intent(requireActivity(), KFSJLFMTA::class.java)
                .putExtra("photos", photo))
        }
    }

    /**
     * 功能跳转
     *
     */
    private fun toFunctionalDisplayActivity(displayType : Int){
        requireActivity().loadInter{
            val intent = Intent(requireActivity(), KFSJLFMTF::class.java)
            intent.putExtra("contentType", displayType)
            startActivity(intent)
        }
    }

    override fun initData() {
    }

    override fun setLayoutResId(): Int {
        // The synthetic view references such as ll_home_top and fl_n_a come from this layout, so
        // it must contain those ids.
        return R.layout.duod_fragment_home_sup
    }

    override fun onResume() {
        super.onResume()
        // For example, after initView sets the flag to true, the first onResume flips it to false
        // and loads into fl_n_a. Later resumes skip the load until initView runs again.
        if (SpUtil.getBoolean("isFirst")) {
            SpUtil.set("isFirst", false)
            requireActivity().loadGGNative(fl_n_a)
        }

    }
}
