package com.zs.tool.stytem.vm

import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.amwemt.wmwgrg.CardTypeBean
import com.zs.tool.stytem.bean.BusinessLicenseResponse
import com.zs.tool.stytem.bean.CarIdentyResponse
import com.zs.tool.stytem.bean.CarQualityResponse
import com.zs.tool.stytem.bean.RedWineResponse
import com.zs.tool.stytem.bean.SealIdentyResponse
import com.zs.tool.stytem.bean.XTStretchRestoreResponse
import com.zs.tool.stytem.bean.base.XTResultData
import com.zs.tool.stytem.dao.FileDaoBean
import com.zs.tool.stytem.repository.XTCameraRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Camera, preview and scan-detail data: the function list, card types, recognitions and the
 * stored records. status emits the keyEvent of each finished record write.
 */
class XTCameraViewModel(val cameraRepository: XTCameraRepository) : ViewModel() {
    var status = MutableLiveData<String>()
    val fileBean = MutableLiveData<FileDaoBean?>()
    val functions = MutableLiveData<MutableList<String>>()
    val cardTypes = MutableLiveData<MutableList<CardTypeBean>?>()
    val businessLicenseData = MutableLiveData<BusinessLicenseResponse?>()
    val carIdentyData = MutableLiveData<CarIdentyResponse?>()
    val redWineData = MutableLiveData<RedWineResponse?>()
    val sealIdentyData = MutableLiveData<SealIdentyResponse?>()
    val carQualityData = MutableLiveData<CarQualityResponse?>()
    val gxStretchRestoreData: LiveData<XTStretchRestoreResponse?> = MutableLiveData()

    /**
     * The camera's functions: the three tabs in a fresh flow, only the chosen one on a retake.
     * Card mode also loads the card types.
     */
    fun getFuncationData(isagin: Int, contentType: Int) {
        val tabs = mutableListOf("文档扫描", "证件扫描", "文字识别")
        functions.value = if (isagin != 0 && contentType in tabs.indices) mutableListOf(tabs[contentType]) else tabs
        if (contentType == 1) {
            getCardType()
        }
    }

    /** The card types in the adapter's fixed order; the first is the default. */
    fun getCardType() {
        val names = listOf("银行卡", "身份证", "户口本", "户口本(双拼)", "护照", "驾驶证", "行驶证", "卡证", "卡证(双拼)")
        cardTypes.value = names.mapIndexed { i, name -> CardTypeBean(name, i == 0) }.toMutableList()
    }

    fun insertFile(record: FileDaoBean, keyEvent: String) {
        status = MutableLiveData()
        viewModelScope.launch {
            cameraRepository.insertFile(record)
            status.value = keyEvent
        }
    }

    fun deleteFile(bean: FileDaoBean, keyEvent: String) {
        status = MutableLiveData()
        viewModelScope.launch {
            cameraRepository.deleteFile(bean)
            status.value = keyEvent
        }
    }

    /** fileBean gets the record, or null when it no longer exists. */
    fun queryFile(id: Int) {
        viewModelScope.launch {
            fileBean.value = cameraRepository.queryFile(id)
        }
    }

    fun getBusinessLicenseRecognition(imagePath: String) {
        recognize(businessLicenseData, imagePath) { BusinessLicenseTask(this, "business_license", it).run() }
    }

    fun getCarIdentyData(imagePath: String) {
        recognize(carIdentyData, imagePath) { CarIdentyTask(this, "car", it).run() }
    }

    fun getRedWineIdentyData(imagePath: String) {
        recognize(redWineData, imagePath) { body ->
            val data = withContext(Dispatchers.IO) { cameraRepository.redWine("red_wine", body) }
            if (data is XTResultData.Success) {
                redWineData.value = data.data
            }
        }
    }

    fun getSealIdentyData(imagePath: String) {
        recognize(sealIdentyData, imagePath) { body ->
            val data = withContext(Dispatchers.IO) { cameraRepository.sealIdenty("seal", body) }
            if (data is XTResultData.Success) {
                sealIdentyData.value = data.data
            }
        }
    }

    fun getVehicleConformityCertificate(imagePath: String) {
        recognize(carQualityData, imagePath) { body ->
            val data = withContext(Dispatchers.IO) { cameraRepository.carQuality("car_quality", body) }
            if (data is XTResultData.Success) {
                carQualityData.value = data.data
            }
        }
    }

    /**
     * Runs one recognition with the image as Base64. The calls set the LiveData only on success,
     * so when it still holds the old value afterwards it gets null: the observers always hear back.
     */
    private fun <T> recognize(target: MutableLiveData<T?>, imagePath: String, call: suspend (HashMap<String, Any>) -> Unit) {
        viewModelScope.launch {
            val before = target.value
            try {
                val body = withContext(Dispatchers.IO) {
                    hashMapOf<String, Any>("image" to Base64.encodeToString(File(imagePath).readBytes(), Base64.NO_WRAP))
                }
                call(body)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
            }
            if (target.value === before) {
                target.value = null
            }
        }
    }
}
