package app.playtime;

import android.view.View;

import io.privonor.sdk.internal.PrivonorActivity;

public final class SnackbarClickListener implements View.OnClickListener {
    public final PrivonorActivity activity;
    public final String message;
    
    public SnackbarClickListener(PrivonorActivity privonorActivity, String message) {
        this.activity = privonorActivity;
        this.message = message;
    }
    
    @Override
    public final void onClick(View v) {
        // The message is inserted as is, so it must already be a valid script argument, such as a
        // quoted string or JSON text.
        String js = new StringBuilder("onSnackbarClick(").append(this.message).append(");").toString();
        
        this.activity.runJavascript(js);
    }
}
