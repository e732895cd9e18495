package d0;

import android.content.Context;

/**
 * Barrier helper: p is the set type, q the type resolved for direction, r holds margin and the
 * gone-widget flag.
 */
public final class a_2 extends c_2 {

    public a_2(Context x) {
        super(x);
    }

    public a0.b_2 r;


    /**
     * Set the type of barrier
     */
    public void setType(int type) {
        this.p = type;
    }

    public int p;
    public int q;

    /**
     * Set the margin of the barrier
     *
     * @param margin in pixels
     */
    public void setMargin(int margin) {
        // r must be assigned before any margin or gone-widget accessor is used.
        r.u0 = margin;
    }

    public int getMargin() {
        return r.u0;
    }

    /**
     * Returns the type of barrier
     */
    public int getType() {
        return p;
    }

    /**
     * Set the margin in DP of the barrier
     *
     * @param margin in DP
     */
    public void setDpMargin(int margin) {
        // Rounds half up to pixels, e.g. 5 dp at density 1.5 gives 7.5 + 0.5 = 8.
        int m = (int) ((margin * getResources().getDisplayMetrics().density) + 0.5f);
        r.u0 = m;
    }

    public void setAllowsGoneWidget(boolean allowsGoneWidget) {
        r.t0 = allowsGoneWidget;
    }

    public boolean getAllowsGoneWidget() {
        return r.t0;
    }

    // Maps types 5 and 6 to 0 or 1 depending on the direction flag
    @Override
    public final void h(a0.e_2 widget, boolean isRtl) {
        // Types other than 5 and 6 pass through unchanged, and only a0.b_2 widgets receive q.
        q = p;
        if (isRtl) {
            if (p == 5) {
                q = 1;
            } else if (p == 6) {
                q = 0;
            }
        } else {
            if (p == 5) {
                q = 0;
            } else if (p == 6) {
                q = 1;
            }
        }
        if (widget instanceof a0.b_2) {
            ((a0.b_2) widget).s0 = q;
        }
    }
}
