/*
 * Marks an HtmlGame as loaded on every touch of the listened view and returns false, so the view
 * still handles the touch itself.
 */
package app.bridge;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;


import org.eldatia.mintlib.HtmlGame;

public final class OnTouchDispatcher implements View.OnTouchListener {
   public final Object target;
   public final int kind;

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      // Every kind, including unknown ones, falls into case 0, so target must be an HtmlGame.
      switch (kind) {
         default:
         case 0:
            HtmlGame game = (HtmlGame) this.target;
            game.loaded = true;
            return false;
      }

   }

   public OnTouchDispatcher(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }
}
