/*
 * Routes a view click to one of four static handlers, passing the clicked view along; cases 0 to 2
 * treat target as a FloatingTranslatePlugin, and every other caseIndex treats it as a
 * FloatingWindow.
 */
package com.welnolio.floating_translate_plugin;

import android.view.View;

import com.pelrarex.plugin.floating_window.FloatingWindow;

// Shared click listener whose handler is selected by caseIndex.
public final class PluginClickListener implements View.OnClickListener {
   public final int caseIndex;
   public final Object target;

   public PluginClickListener(int caseIndex, Object target) {
      this.caseIndex = caseIndex;
      this.target = target;
   }

   @Override
   public final void onClick(View view) {
      // target is cast only on click, so pairing a caseIndex with the wrong target type throws
      // ClassCastException when the view is tapped.
      switch(this.caseIndex) {
         case 0:
            FloatingTranslatePlugin.onReturnTapped((FloatingTranslatePlugin)this.target, view);
            break;
         case 1:
            FloatingTranslatePlugin.onCloseTapped((FloatingTranslatePlugin)this.target, view);
            break;
         case 2:
            FloatingTranslatePlugin.onSwapLanguageTapped((FloatingTranslatePlugin)this.target, view);
            break;
         default:
            FloatingWindow.onCloseClick((FloatingWindow)this.target, view);
      }

   }
}
