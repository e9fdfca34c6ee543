/*
 * Holds a LiveData of WorkInfo lists together with its Observer as one value.
 */
package com.braribex.offline_resource_downloader

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.WorkInfo

internal data class ObservedWork(
    val liveData: LiveData<List<WorkInfo>>,
    val observer: Observer<List<WorkInfo>>
)
