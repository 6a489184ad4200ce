/*
 * Starts the app by storing itself in the static CONTEXT that the utility objects read. It then
 * registers the database, data source, repository and view model with Koin. CONTEXT is set first
 * so that later code can use it.
 */
package com.sfkkees.apdklse

import android.app.Application
import android.content.Context
import com.zs.tool.stytem.dao.XTRecordDb
import com.zs.tool.stytem.repository.XTCameraRepository
import com.zs.tool.stytem.repository.datasource.XTRemoteDataSource
import com.zs.tool.stytem.vm.XTCameraViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/** The Application: holds the app context and starts Koin. */
class KFSJLFMSM : Application() {

    companion object {
        lateinit var CONTEXT: Context
    }

    override fun onCreate() {
        super.onCreate()
        CONTEXT = this
        // A previous start (e.g. an earlier test's Application) would make startKoin fail.
        stopKoin()
        startKoin {
            androidContext(this@KFSJLFMSM)
            modules(module {
                // Each single is created once and shared. The repository gets the database and the
                // data source by type through get().
                single { XTRecordDb(androidContext()) }
                single { XTRemoteDataSource() }
                single { XTCameraRepository(get(), get()) }
                viewModel { XTCameraViewModel(get()) }
            })
        }
    }
}
