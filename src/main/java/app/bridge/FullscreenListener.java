/*
 * Reapplies a fixed system UI visibility flag set to the game window's decor view each time the
 * system reports a visibility change.
 */
package app.bridge;

import android.view.View;

import org.eldatia.mintlib.HtmlGame;

public final class FullscreenListener implements View.OnSystemUiVisibilityChangeListener
{
	public final HtmlGame game;

	public FullscreenListener(final HtmlGame game)
	{
		this.game = game;
	}

	@Override
	public final void onSystemUiVisibilityChange(final int visibility)
	{
		final String pad = HtmlGame.pad;
		this.game.getWindow().getDecorView().setSystemUiVisibility(5894);
	}
}
