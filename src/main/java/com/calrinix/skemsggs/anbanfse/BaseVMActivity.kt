package com.calrinix.skemsggs.anbanfse

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModel

/** Base activity with a ViewModel. */
abstract class BaseVMActivity<VM : ViewModel> : BaseActivity() {
    lateinit var mViewModel: VM

    abstract fun initVM(): VM?

    abstract fun startObserve()

    // The ViewModel exists before initView; observers are attached after initData.
    override fun setUpScreen(savedInstanceState: Bundle?) {
        mViewModel = initVM()!!
        super.setUpScreen(savedInstanceState)
        startObserve()
    }

    /** Starts [clazz] for a result with [bundle] as extras; [intent] is not used. */
    fun switchActivity(intent: Intent?, clazz: Class<*>, bundle: Bundle?, requestCode: Int) {
        startActivityForResult(Intent(this, clazz).putExtras(bundle ?: Bundle()), requestCode)
    }
}
