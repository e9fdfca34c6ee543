/*
 * Wraps one of two translation callbacks as a Runnable so it can be posted to run later; the kind
 * chosen at construction decides whether run hands a result object or a text message to a static
 * helper on the given translate instance.
 */
package com.velvezo.plugins.azurespeech.translate;

import com.velvezo.plugins.azurespeech.core.AzureSpeechTranslateResult;

public final class TranslateResultRunnable implements Runnable {
    public final int kind;
    public final AzureTranslateManager.TranslateInstance instance;
    public final Object payload;

    public TranslateResultRunnable(AzureTranslateManager.TranslateInstance instance, Object payload, int kind) {
        this.kind = kind;
        this.instance = instance;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Kind 0 casts the payload to a translate result and every other kind casts it to a
        // String, so a payload of the wrong type for its kind throws ClassCastException only when
        // run executes.
        switch (this.kind) {
            case 0: {
                AzureSpeechTranslateResult it = (AzureSpeechTranslateResult) this.payload;
                AzureTranslateManager.TranslateInstance.runEmitResult(this.instance, it);
                return;
            }
            default: {
                String it = (String) this.payload;
                AzureTranslateManager.TranslateInstance.runEmitMessage(this.instance, it);
                return;
            }
        }
    }
}
