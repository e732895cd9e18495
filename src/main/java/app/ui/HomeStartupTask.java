/*
 * Runnable posted for Home, with kind choosing the work. Kind 0 clears Home's backPressedOnce
 * flag. Any other kind reads shared preferences: a stored push_msg set opens PushMsg, and
 * otherwise a stored global message opens GlobalMsg with its id, title and body.
 */
package app.ui;

import android.content.Intent;

import com.bralalin.vstar.Home;
import com.bralalin.vstar.helper.GlobalMsg;
import com.bralalin.vstar.helper.PushMsg;

/** Resets back-press state, or processes any pending push/global message. */
public final class HomeStartupTask implements Runnable {
	
	public final Home home;
	public final int kind;

	/** Resets back-press state, or processes any pending push/global message. */
public HomeStartupTask(Home home, int kind) {
		this.kind = kind;
		this.home=home;
	}

	@Override
	public void run() {
		switch (kind) {
          case 0 -> home.backPressedOnce = false;
          default -> {
              // A stored push set takes priority, and the global message is then not shown on this
              // run.
              if(Home.prefs.getStringSet("push_msg",null)!=null){
                  home.startActivity(new Intent(home, PushMsg.class));
              }
              else if(Home.prefs.getBoolean("g_msg",true)){
                  String title = Home.prefs.getString("g_title", "");
                  // A missing g_title falls back to empty, and then nothing is opened.
                  if (!title.isEmpty()) {
                      Intent intent = new Intent(home, GlobalMsg.class);
                      intent.putExtra("id", Home.prefs.getString("gmid", "none"));
                      intent.putExtra("title", title);
                      intent.putExtra("info", Home.prefs.getString("g_desc", "Empty message body."));
                      home.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                      home.startActivity(intent);
                  }
              }
          }
		}
	}
}
