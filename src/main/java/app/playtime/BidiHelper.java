package app.playtime;

import textdirection.BidiConstants;
import textdirection.TextDirectionHeuristic;

/**
 * Picks text direction from the first directional character, falling back to defaultIsRtl.
 */
public final class BidiHelper {
    public boolean defaultIsRtl;
    public Object data;


    public boolean getDefaultIsRtl() {
        return defaultIsRtl;
    }

    public BidiHelper(TextDirectionHeuristic heuristic, boolean defaultIsRTL) {
        this.data = heuristic;
        this.defaultIsRtl = defaultIsRTL;
    }

    public BidiHelper() {

    }

    /**
     * cs must be non-null and 0 <= len <= cs.length(), otherwise IllegalArgumentException. Only
     * the first len characters are examined.
     */
    public boolean isRtl(CharSequence cs, int len) {
        if (cs == null || len < 0 || (cs.length() - len) < 0) {
            throw new IllegalArgumentException();
        }
        // With no heuristic or mime set, the default is returned without scanning.
        if (this.data == null) {
            return getDefaultIsRtl();
        }
        // 0: right-to-left, 1: left-to-right, 2: not decided yet
        int result = 2;
        ((TextDirectionHeuristic)this.data).getClass();
        // Scanning stops at the first strong, embedding or override character. For example, "123
        // abc" is left-to-right: digits and space leave result at 2 until 'a'.
        for (int i = 0; i < len && result == 2; ++i) {
            byte directionality = Character.getDirectionality(cs.charAt(i));
            BidiHelper bidiHelper = BidiConstants.DEFAULT;
            switch (directionality) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    result = 1;
                    break;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    result = 0;
                    break;
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    result = 1;
                    break;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    result = 0;
                    break;
                // Don't care about the rest.
                default:
                    result = 2;
                    break;
            }
        }
        // If no such character occurs within len, as with len 0 or digits only, the default
        // applies.
        switch (result) {
            case 0:
                return true;
            case 1:
                return false;
            default:
                return getDefaultIsRtl();
        }
    }

    public BidiHelper(boolean defaultIsRTL, String mime) {
        this.defaultIsRtl = defaultIsRTL;
        this.data = mime;
    }
}
