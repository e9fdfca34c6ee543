/*
 * Real-time transcription by the large model, each text translated to the target language.
 */
package com.example.spark_chain.rtasr_llm;

import com.example.spark_chain.rtasr.RtAsr;

public class RtAsrTranslateLLM extends RtAsr {
    public RtAsrTranslateLLM() {
        super("rtAsrTranslate", true);
    }
}
