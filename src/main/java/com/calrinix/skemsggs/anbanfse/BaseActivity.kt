package com.calrinix.skemsggs.anbanfse

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import com.androidx.utils.PlateInsideActivityUtil
import com.doaks.amensmg.LoadingDialog

/** Base activity (also used as BaseXTActivity). */
abstract class BaseActivity : FragmentActivity() {
    private var progressDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PlateInsideActivityUtil.getInstance().addActivity(this)
        setContentView(setLayoutId())
        setUpScreen(savedInstanceState)
    }

    /** initView then initData; BaseVMActivity wraps this to create its ViewModel first. */
    internal open fun setUpScreen(savedInstanceState: Bundle?) {
        initView(savedInstanceState)
        initData()
    }

    abstract fun setLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    /** Shows the progress dialog; may be called from any thread. */
    fun showProgressDialog(@StringRes resId: Int) {
        runOnUiThread {
            if (progressDialog == null && !isFinishing) {
                progressDialog = LoadingDialog(this).also { it.message = getString(resId); it.showDialog(supportFragmentManager) }
            }
        }
    }

    /** Closes the progress dialog if shown; may be called from any thread. */
    fun dismissProgressDialog() {
        runOnUiThread {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    override fun onDestroy() {
        PlateInsideActivityUtil.getInstance().removeActivity(this)
        super.onDestroy()
    }
}
