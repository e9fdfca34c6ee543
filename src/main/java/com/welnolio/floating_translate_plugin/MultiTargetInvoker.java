/*
 * Packs one of two deferred calls into one Function0: invoke passes the stored target and two
 * arguments to the static method picked by caseIndex and returns that method's result unchanged.
 * All four fields are final and set once in the constructor, so each instance always makes the
 * same call.
 */
package com.welnolio.floating_translate_plugin;

import com.pelvolin.bluetoothmanager.plugin.BluetoothManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.functions.Function0;

// Shared callback whose target and arguments are selected by caseIndex.
public final class MultiTargetInvoker implements Function0 {
   public final int caseIndex;
   public final MethodChannel.MethodCallHandler target;
   public final Object firstArg;
   public final Object secondArg;

   public MultiTargetInvoker(MethodChannel.MethodCallHandler handler, Object arg1, Object arg2, int caseIndex) {
      super();
      this.caseIndex = caseIndex;
      this.target = handler;
      this.firstArg = arg1;
      this.secondArg = arg2;
   }

   @Override
   public final Object invoke() {
      // The casts below run only here, so a target or argument of the wrong class for its
      // caseIndex throws ClassCastException at invoke time, not at construction.
      switch (this.caseIndex) {
         case 0: {
            return FloatingTranslatePlugin.invokeFlutterMethod((FloatingTranslatePlugin)this.target, (String)this.firstArg, this.secondArg);
         }
         default: {
            return BluetoothManager.startOtaFromCall((BluetoothManager)this.target, (MethodCall)this.firstArg, (MethodChannel.Result)this.secondArg);
         }
      }
   }
}
