package app.bridge;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import popup.BackendApi;
import popup.DismissTask;

import org.eldatia.mintlib.HtmlGame;

public final class OnTouchDispatcher implements View.OnTouchListener {
   public final Object target;
   public final int kind;

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      switch (kind) {
         default:
            BackendApi popupOwner = (BackendApi) this.target;
            DismissTask dismissTask = popupOwner.dismissTask;
            Handler handler = popupOwner.handler;
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            // A touch inside the showing popup schedules the task.
            if (action == 0 && popupOwner.popupWindow != null && popupOwner.popupWindow.isShowing() && x >= 0 && x < popupOwner.popupWindow.getWidth() && y >= 0 && y < popupOwner.popupWindow.getHeight()) {
               handler.postDelayed(dismissTask, 250L);
            }

            if (action == 1) {
               handler.removeCallbacks(dismissTask);
            }

            return false;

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
