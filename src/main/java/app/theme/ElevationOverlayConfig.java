package app.theme;

import android.content.Context;
import android.support.v4.media.session.b_2;

import androidx.annotation.ColorInt;

import com.bralalin.vstar.R;

import util.HttpClient;

public final class ElevationOverlayConfig {
  /**
   * 0.40 * 12.75 = 5.1, which rounds to 5.
   */
  public static final int DEFAULT_ELEVATION = (int) Math.round(0.40 * 12.75);

  /** Indicates whether the default elevation overlay feature is enabled for the current theme. */
  public final boolean enabled;

  /** The color used to draw the elevation overlay on top of surface colors. */
  @ColorInt public final int overlayColor;

  /**
   * Accent color read from the elevationOverlayAccentColor theme attribute.
   */
  @ColorInt public final int accentColor;

  /** The default surface color used for elevation overlay calculations. */
  @ColorInt public final int surfaceColor;

  /** The screen density for px/dp conversions. */
  public final float density;

  /**
   * Reads every value once at construction from the given context's theme and resources. The
   * fields are final, so a later theme or density change needs a new instance.
   */
  public ElevationOverlayConfig(Context context) {
    this.enabled = HttpClient.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
    this.overlayColor = b_2.x(context, R.attr.elevationOverlayColor, 0);
    this.accentColor = b_2.x(context, R.attr.elevationOverlayAccentColor, 0);
    this.surfaceColor = b_2.x(context, R.attr.colorSurface, 0);
    this.density = context.getResources().getDisplayMetrics().density;
  }
}
