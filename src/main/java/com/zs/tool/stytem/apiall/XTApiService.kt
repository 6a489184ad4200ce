/*
 * Declares the Retrofit calls to the app's server, and XTRetrofitClient builds the implementation.
 * Every call is a suspend POST, so callers must run it in a coroutine, and an HTTP failure is
 * thrown as an exception rather than returned. Gson decodes the feedback, config and translation
 * answers wrapped in XTBaseResponse. The recognition calls return their bean directly.
 */
package com.zs.tool.stytem.apiall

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
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

interface XTApiService {
    @POST("api/feedback")
    suspend fun getFeedResult(@Body bean: XTSupFeedbackBean): XTBaseResponse<String>

    @POST("api/config")
    suspend fun getUpdate(@Body request: XTSupUpdateRequest): XTBaseResponse<XTSupUpdateBean>

    /**
     * deviceId goes in the query string. Each signData entry becomes a named part, and reqBody is
     * the file part, as getMultPart builds it.
     */
    @Multipart
    @POST("api/translation")
    suspend fun getTranslation(
        @Query("deviceId") deviceId: String,
        @PartMap signData: HashMap<String, RequestBody>,
        @Part reqBody: MultipartBody.Part
    ): XTBaseResponse<TranslationResponse>

    // Recognitions: prodId names the product, signMap carries "image" (Base64) and parameters.
    @FormUrlEncoded
    @POST("api/{prodId}/businessLicense")
    suspend fun businessLicense(@Path("prodId") prodId: String, @FieldMap signMap: HashMap<String, String>): BusinessLicenseResponse

    /**
     * The answer holds a list of candidates, each with a name, a score and a year.
     */
    @FormUrlEncoded
    @POST("api/{prodId}/carIdenty")
    suspend fun carIdenty(@Path("prodId") prodId: String, @FieldMap signMap: HashMap<String, String>): CarIdentyResponse

    @FormUrlEncoded
    @POST("api/{prodId}/carQuality")
    suspend fun carQuality(@Path("prodId") prodId: String, @FieldMap signMap: HashMap<String, String>): CarQualityResponse

    /**
     * result is a single wine, and hasdetail should be checked before its other fields are read.
     */
    @FormUrlEncoded
    @POST("api/{prodId}/redWine")
    suspend fun redWine(@Path("prodId") prodId: String, @FieldMap signMap: HashMap<String, String>): RedWineResponse

    @FormUrlEncoded
    @POST("api/{prodId}/sealIdenty")
    suspend fun sealIdenty(@Path("prodId") prodId: String, @FieldMap signMap: HashMap<String, String>): SealIdentyResponse

    /**
     * Map entries are sent form-urlencoded, and prodId is URL-encoded into the path.
     */
    @FormUrlEncoded
    @POST("api/{prodId}/stretchRestore")
    suspend fun stretchRestore(@Path("prodId") prodId: String, @FieldMap signMap: HashMap<String, String>): XTStretchRestoreResponse
}
