/*
 * Lets an implementer receive string events with a data payload and supply a WindowManager.
 */
package ru.solvanor.beeline_wallet.jivosite;

import android.view.WindowManager;

public interface JivoDelegate {
   void onEvent(String value, String data);

   WindowManager getWindowManager();
}
