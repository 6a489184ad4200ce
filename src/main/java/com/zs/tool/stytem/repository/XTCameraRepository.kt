/*
 * Connects the camera view model to the remote recognition calls and to the local records table.
 * Each recognition method turns its request body into strings with fields() and runs the data
 * source call inside safeApiCall, so a thrown exception comes back as XTResultData.Error. The
 * record methods switch to Dispatchers.IO because XTRecordDb does blocking SQLite work, which lets
 * callers use them from the main thread.
 */
package com.zs.tool.stytem.repository

import com.zs.tool.stytem.bean.BusinessLicenseResponse
import com.zs.tool.stytem.bean.CarIdentyResponse
import com.zs.tool.stytem.bean.CarQualityResponse
import com.zs.tool.stytem.bean.RedWineResponse
import com.zs.tool.stytem.bean.SealIdentyResponse
import com.zs.tool.stytem.bean.XTStretchRestoreResponse
import com.zs.tool.stytem.bean.base.XTResultData
import com.zs.tool.stytem.dao.FileDaoBean
import com.zs.tool.stytem.dao.XTRecordDb
import com.zs.tool.stytem.repository.datasource.XTRemoteDataSource
import com.zs.tool.stytem.util.safeApiCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Recognitions go to the server (the product calls throw on failure, so they run in
 * safeApiCall); records go to the local table.
 */
class XTCameraRepository(val dataSource: XTRemoteDataSource, val db: XTRecordDb) {

    suspend fun businessLicense(accessToken: String, body: HashMap<String, Any>): XTResultData<BusinessLicenseResponse> {
        return safeApiCall { dataSource.businessLicense(accessToken, fields(body)) }
    }

    suspend fun carIdenty(accessToken: String, body: HashMap<String, Any>): XTResultData<CarIdentyResponse> {
        return safeApiCall { dataSource.carIdenty(accessToken, fields(body)) }
    }

    suspend fun carQuality(accessToken: String, body: HashMap<String, Any>): XTResultData<CarQualityResponse> {
        return safeApiCall { dataSource.carQuality(accessToken, fields(body)) }
    }

    /**
     * accessToken is passed through unchanged; XTCameraViewModel passes fixed strings such as
     * "red_wine" here.
     */
    suspend fun redWine(accessToken: String, body: HashMap<String, Any>): XTResultData<RedWineResponse> {
        return safeApiCall { dataSource.redWine(accessToken, fields(body)) }
    }

    suspend fun sealIdenty(accessToken: String, body: HashMap<String, Any>): XTResultData<SealIdentyResponse> {
        return safeApiCall { dataSource.sealIdenty(accessToken, fields(body)) }
    }

    suspend fun stretchRestore(accessToken: String, body: HashMap<String, Any>): XTResultData<XTStretchRestoreResponse> {
        return safeApiCall { dataSource.stretchRestore(accessToken, fields(body)) }
    }

    /**
     * Returns the row id from XTRecordDb.insert, which is -1 when the insert fails.
     */
    suspend fun insertFile(bean: FileDaoBean): Int = withContext(Dispatchers.IO) { db.insert(bean) }

    suspend fun updateFile(bean: FileDaoBean) {
        withContext(Dispatchers.IO) { db.update(bean) }
    }

    suspend fun deleteFile(bean: FileDaoBean) {
        withContext(Dispatchers.IO) { db.delete(bean) }
    }

    /**
     * Null when no row has that id.
     */
    suspend fun queryFile(id: Int): FileDaoBean? = withContext(Dispatchers.IO) { db.query(id) }

    /**
     * Each value becomes its toString form, so an Int 3 becomes "3"; the result is a new map, and
     * the caller's map is left unchanged.
     */
    private fun fields(body: HashMap<String, Any>): HashMap<String, String> {
        return HashMap(body.mapValues { it.value.toString() })
    }
}
