/*
 * Shows a CameraX back-camera preview and saves one shot to a file. initData binds the preview and
 * capture use cases once the provider is ready and stores imageCapture. takePicture writes to a
 * FileHelper file on the single-thread executor, and its callbacks return to the main thread to
 * finish or to show a toast.
 */
package com.calrinix.skemsggs.houdoanmsnmg.camewrm

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.calrinix.skemsggs.anbanfse.BaseActivity
import com.calrinix.skemsggs.dakmeksgsg.FileHelper
import com.siruhfs.admnmsg.ToastUtil
import com.zs.tool.stytem.R
import java.util.concurrent.Executors

/** Takes one picture and returns RESULT_OK with "imageUri" = the file path. */
class KFSJLFMTI : BaseActivity() {
    private var imageCapture: ImageCapture? = null
    private val executor = Executors.newSingleThreadExecutor()

    override fun setLayoutId() = R.layout.activity_kfsjlfmti

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.ti_back).setOnClickListener { finish() }
        findViewById<View>(R.id.ti_shutter).setOnClickListener { takePicture() }
    }

    override fun initData() {
        val future = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor, so the view lookup and the binding happen on the
        // UI thread.
        future.addListener({
            val provider = future.get()
            val preview = Preview.Builder().build()
            imageCapture = ImageCapture.Builder().build()
            // unbindAll removes earlier bindings before the two use cases are bound to this
            // activity's lifecycle.
            provider.unbindAll()
            provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture)
            preview.setSurfaceProvider(findViewById<PreviewView>(R.id.camera_view_ti).surfaceProvider)
        }, ContextCompat.getMainExecutor(this))
    }

    private fun takePicture() {
        // Taps before the provider is ready do nothing, because imageCapture is still null.
        val capture = imageCapture ?: return
        // Millisecond-based names stop successive shots from overwriting each other in the same
        // folder.
        val file = FileHelper.getSaveFile(this, "${System.currentTimeMillis()}.png")
        capture.takePicture(ImageCapture.OutputFileOptions.Builder(file).build(), executor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    runOnUiThread {
                        setResult(RESULT_OK, Intent().putExtra("imageUri", file.absolutePath))
                        finish()
                    }
                }

                override fun onError(exc: ImageCaptureException) {
                    // On failure the screen stays open, so the user can press the shutter again.
                    runOnUiThread { ToastUtil.showShort("拍照失败") }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        executor.shutdown()
    }
}
