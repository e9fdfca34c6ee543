/*
 * Stand-in for the parts of the Flutter workmanager plugin (third-party, served by no registry)
 * that its IsScheduledHandler piece here calls: the handler interface, the parsed call, and the
 * WorkManager lookup, over androidx.work.
 */
package dev.sytetia.workmanager

import android.content.Context
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.common.util.concurrent.ListenableFuture
import io.flutter.plugin.common.MethodChannel

internal interface CallHandler<T : WorkManagerCall> {
    fun handle(context: Context, convertedCall: T, result: MethodChannel.Result)
}

sealed class WorkManagerCall {
    sealed class IsScheduled : WorkManagerCall() {
        data class ByUniqueName(val uniqueName: String) : IsScheduled()
    }
}

internal object WM {
    fun getWorkInfoByUniqueName(context: Context, uniqueWorkName: String): ListenableFuture<List<WorkInfo>> =
        WorkManager.getInstance(context).getWorkInfosForUniqueWork(uniqueWorkName)
}
