package app.ui;

import android.view.View;

import com.bralalin.vstar.Home;

/** Click listener that selects the tab at the given position. */
public final class HomeClickListener implements View.OnClickListener {

	public final Home home;
	/**
	 * Fixed at construction, so this listener always selects the same tab.
	 */
	public final int position;
	
	/** Constructs a click listener for the tab at the given position. */
public HomeClickListener(Home home, int position) {
		this.home = home;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		home.selectTab(position);
	}
}
