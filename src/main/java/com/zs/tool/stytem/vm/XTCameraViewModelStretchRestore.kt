/*
 * Runs the stretch-restore request on the IO dispatcher, then publishes its data to
 * gxStretchRestoreData only when the result is Success.
 */
package com.zs.tool.stytem.vm

import androidx.lifecycle.MutableLiveData
import com.zs.tool.stytem.bean.base.XTResultData
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**拉伸恢复*/
suspend fun XTCameraViewModel.stretchRestore(access_token: String, body: HashMap<String, Any>) {
    withContext(Dispatchers.IO) {
        cameraRepository.stretchRestore(access_token, body)
    }.let {
        // Any other result leaves the LiveData unchanged; value is set after withContext returns
        // to the caller's context.
        if (it is XTResultData.Success) {
            (gxStretchRestoreData as MutableLiveData).value = it.data
        }
    }
}
