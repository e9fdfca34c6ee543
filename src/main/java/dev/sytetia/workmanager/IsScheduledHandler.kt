/*
 * Reports whether unique-named work is currently scheduled. The answer is true only when at least
 * one WorkInfo exists and every entry is ENQUEUED or RUNNING.
 */
package dev.sytetia.workmanager

import android.content.Context
import androidx.work.WorkInfo
import io.flutter.plugin.common.MethodChannel

internal object IsScheduledHandler : CallHandler<WorkManagerCall.IsScheduled> {
    override fun handle(
        context: Context,
        convertedCall: WorkManagerCall.IsScheduled,
        result: MethodChannel.Result,
    ) {

        // get() blocks the calling thread until the future returns the list.
        val workInfo: List<WorkInfo> = when (convertedCall) {
            is WorkManagerCall.IsScheduled.ByUniqueName -> WM.getWorkInfoByUniqueName(context, convertedCall.uniqueName).get()
        }

        // An empty list gives false. An ENQUEUED entry alongside a CANCELLED one also gives false.
        result.success(
            workInfo.isNotEmpty() &&
                workInfo.all { it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.RUNNING },
        )
    }
}
