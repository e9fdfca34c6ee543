/*
 * Adapts a kotlin.Result callback to Function1 for one translate instance, routing the Result to
 * the emit-result check when kind is 0 and to the send-result check otherwise, and returning
 * whatever that check returns.
 */
package com.velvezo.plugins.azurespeech.translate;

import kotlin.Result;
import kotlin.jvm.functions.Function1;

public final class TranslateResultFunction implements Function1 {
    public final int kind;
    public final AzureTranslateManager.TranslateInstance instance;

    public TranslateResultFunction(AzureTranslateManager.TranslateInstance instance, int kind) {
        this.kind = kind;
        this.instance = instance;
    }

    @Override
    public final Object invoke(Object value) {
        // Both branches cast the incoming value to Result, so anything else throws
        // ClassCastException before either check runs.
        switch (this.kind) {
            case 0: {
                Result it = (Result) value;
                return AzureTranslateManager.TranslateInstance.checkEmitResult(this.instance, it);
            }
            default: {
                Result it = (Result) value;
                return AzureTranslateManager.TranslateInstance.checkSendResult(this.instance, it);
            }
        }
    }
}
