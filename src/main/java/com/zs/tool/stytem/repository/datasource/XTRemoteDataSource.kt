/*
 * Turns calls on the Retrofit service into XTResultData results for the repository layer. Feedback
 * and update checks each have a public method that hands a second request method to safeApiCall;
 * that request method returns Success with the response data when the code is 200, and otherwise
 * an Error holding an IOException built from the server message. Translation treats code 0 as
 * success and reports failures as ErrorMessage. The recognition endpoints return their whole
 * response as Success without inspecting it. Each method builds a new XTRetrofitClient(1) before
 * getting the service.
 */
package com.zs.tool.stytem.repository.datasource

import com.zs.tool.stytem.apiall.XTRetrofitClient
import com.zs.tool.stytem.bean.BusinessLicenseResponse
import com.zs.tool.stytem.bean.CarIdentyResponse
import com.zs.tool.stytem.bean.CarQualityResponse
import com.zs.tool.stytem.bean.RedWineResponse
import com.zs.tool.stytem.bean.SealIdentyResponse
import com.zs.tool.stytem.bean.TranslationResponse
import com.zs.tool.stytem.bean.XTStretchRestoreResponse
import com.zs.tool.stytem.bean.XTSupFeedbackBean
import com.zs.tool.stytem.bean.XTSupUpdateBean
import com.zs.tool.stytem.bean.XTSupUpdateRequest
import com.zs.tool.stytem.bean.base.XTResultData
import com.zs.tool.stytem.util.safeApiCall
import com.zs.tool.stytem.util.XTObjectUtils
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.IOException

class XTRemoteDataSource {
    suspend fun feedback(bean: XTSupFeedbackBean): XTResultData<String> {
        return safeApiCall { requestFeedback(bean) }
    }

    suspend fun requestFeedback(bean: XTSupFeedbackBean): XTResultData<String>  {
        // Only code 200 counts as success here; any other code becomes an Error whose IOException
        // message is the fixed text followed by the server message.
        val response = XTRetrofitClient(1).getService().getFeedResult( bean)
        if (response.code == 200) {
            return XTResultData.Success(response.data)
        } else {
            return XTResultData.Error(IOException("Failed to get feedback" + response.message))
        }
    }

    /**
     * Callers should use this method, which runs updateStatu inside safeApiCall, rather than
     * calling updateStatu directly.
     */
    suspend fun getUpdateStatu(request: XTSupUpdateRequest): XTResultData<XTSupUpdateBean> {
        return safeApiCall { updateStatu( request) }
    }

    suspend fun updateStatu(request: XTSupUpdateRequest): XTResultData<XTSupUpdateBean> {
        val response = XTRetrofitClient(1).getService().getUpdate( request)
        if (response.code == 200) {
            return XTResultData.Success(response.data)
        } else {
            return XTResultData.Error(IOException("Failed to ${response.message}"))
        }
    }

    /**
     * Unlike feedback and the update check, translation is not wrapped in safeApiCall, and it
     * treats code 0 rather than 200 as success.
     */
    suspend fun getTranslation(
        deviceId: String,
        signData: HashMap<String, RequestBody>,
        reqBody: MultipartBody.Part
    ): XTResultData<TranslationResponse> {
        val response = XTRetrofitClient(1).getService().getTranslation(
            deviceId,
            signData,
            reqBody
        )
        // Code 0 is not enough on its own: if XTObjectUtils.isEmpty judges the data empty, the
        // result is still ErrorMessage, so Success here carries only data that passed that check.
        if (response.code == 0) {
            if (!XTObjectUtils.isEmpty(response.data)) {
                return XTResultData.Success(response.data)
            }
            return XTResultData.ErrorMessage("failed to translation")
        } else {
            return XTResultData.ErrorMessage(response.message)
        }
    }

    /**
     * Each recognition call puts the service's whole response inside Success without reading any
     * status field, so callers must check the response object themselves to detect failures.
     */
    suspend fun businessLicense(prodId: String, signMap: HashMap<String, String>): XTResultData<BusinessLicenseResponse> {
        return XTResultData.Success(XTRetrofitClient(1).getService().businessLicense(prodId, signMap))
    }

    suspend fun carIdenty(prodId: String, signMap: HashMap<String, String>): XTResultData<CarIdentyResponse> {
        return XTResultData.Success(XTRetrofitClient(1).getService().carIdenty(prodId, signMap))
    }

    suspend fun carQuality(prodId: String, signMap: HashMap<String, String>): XTResultData<CarQualityResponse> {
        return XTResultData.Success(XTRetrofitClient(1).getService().carQuality(prodId, signMap))
    }

    suspend fun redWine(prodId: String, signMap: HashMap<String, String>): XTResultData<RedWineResponse> {
        return XTResultData.Success(XTRetrofitClient(1).getService().redWine(prodId, signMap))
    }

    suspend fun sealIdenty(prodId: String, signMap: HashMap<String, String>): XTResultData<SealIdentyResponse> {
        return XTResultData.Success(XTRetrofitClient(1).getService().sealIdenty(prodId, signMap))
    }

    suspend fun stretchRestore(prodId: String, signMap: HashMap<String, String>): XTResultData<XTStretchRestoreResponse> {
        return XTResultData.Success(XTRetrofitClient(1).getService().stretchRestore(prodId, signMap))
    }
}
