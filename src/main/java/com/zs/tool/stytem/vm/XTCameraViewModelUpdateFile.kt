/*
 * Saves the file bean through the repository in viewModelScope, then emits keyEvent on a newly
 * created status LiveData.
 */
package com.zs.tool.stytem.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zs.tool.stytem.dao.FileDaoBean
import kotlinx.coroutines.launch

fun XTCameraViewModel.updateFile(photoDaoBean: FileDaoBean, keyEvent: String) {
    // Observers of an earlier status instance will not see this keyEvent.
    status = MutableLiveData()
    viewModelScope.launch {
        cameraRepository.updateFile(photoDaoBean)
        status.value = keyEvent
    }
}
