/*
 * Turns any Volley error into a ResultCallback failure with code -9 whatever errorKind holds, and
 * the string concatenation turns a null message into the text "null".
 */
package app.bridge;

public final class ErrorListenerAdapter implements com.android.volley.Response.ErrorListener {

    public final ResultCallback handler;
    public final int errorKind;
    public ErrorListenerAdapter(ResultCallback handler, int errorKind) {
        this.errorKind = errorKind;
        this.handler = handler;
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError error) {

        switch (errorKind){

            case 0:

            default:

                String m = "" + error.getMessage();
                handler.onError(-9, m);
                break;
        }
    }
}
