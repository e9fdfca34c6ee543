/*
 * Binds one of four static FloatingTranslatePlugin methods to a single plugin as a Function0, so
 * the call is made only when invoke runs, and invoke returns whatever that method returns.
 */
package com.welnolio.floating_translate_plugin;

import kotlin.jvm.functions.Function0;

// Shared callback whose plugin action is selected by caseIndex.
public final class PluginActionInvoker implements Function0 {
   public final int caseIndex;
   public final FloatingTranslatePlugin plugin;

   public PluginActionInvoker(FloatingTranslatePlugin plugin, int caseIndex) {
      super();
      this.caseIndex = caseIndex;
      this.plugin = plugin;
   }

   @Override
   public final Object invoke() {
      switch (this.caseIndex) {
         case 0: {
            return FloatingTranslatePlugin.showOverlay(this.plugin);
         }
         case 1: {
            return FloatingTranslatePlugin.hideOverlayFromCall(this.plugin);
         }
         case 2: {
            return FloatingTranslatePlugin.refreshOverlayIfShown(this.plugin);
         }
         // Catches every caseIndex other than 0 to 2, negatives included.
         default: {
            return FloatingTranslatePlugin.hideOverlayOnDetach(this.plugin);
         }
      }
   }
}
