/*
 * Lets the session thread wait until a recognizer has reported that its recognition ended
 * (sessionStopped or canceled).
 */
package com.velvezo.plugins.azurespeech.asr

import java.util.concurrent.CountDownLatch

class RecognitionStopSignal {
    private val stopped = CountDownLatch(1)

    fun markStopped() = stopped.countDown()

    fun awaitStopped() = stopped.await()
}
