/*
 * Real-time transcription by the large model, without translation (type "autoRtAsr").
 */
package com.example.spark_chain.rtasr_llm;

import com.example.spark_chain.rtasr.RtAsr;

public class RtAsrLLM extends RtAsr {
    public RtAsrLLM() {
        super("autoRtAsr", false);
    }
}
