package com.braribex.iflytek_offline_speech;

public final class R {
   private R() {
   }
}
