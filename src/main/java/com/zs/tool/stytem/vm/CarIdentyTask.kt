/*
 * Calls carIdenty on the model's camera repository on the IO dispatcher, then writes a successful
 * result into carIdentyData.
 */
package com.zs.tool.stytem.vm

import com.zs.tool.stytem.bean.base.XTResultData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.HashMap

internal class CarIdentyTask constructor(private val model: XTCameraViewModel, private val accessToken: String, private val body: HashMap<String, Any>) {


    suspend fun run() {
        // withContext returns to the caller's context, so the assignment below runs there; any
        // non-Success result is dropped.
        when (val data = withContext(Dispatchers.IO) {
            model.cameraRepository.carIdenty(accessToken, body)
        }) {
            is XTResultData.Success -> {
                model.carIdentyData.value = data.data
            }
        }
    }

}
