/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): a translation result for the device. */
package com.jieli.bluetooth.bean.translation;

public class TranslationResult {
    private long id;
    private AudioData translationTTSData;

    public long getId() { return id; }
    public TranslationResult setId(long id) { this.id = id; return this; }
    public AudioData getTranslationTTSData() { return translationTTSData; }
    public TranslationResult setTranslationTTSData(AudioData data) { this.translationTTSData = data; return this; }
}
