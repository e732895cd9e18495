/*
 * Caches the wrapper name in a static AtomicReference. While the cached value is null or empty,
 * each call rereads the preference store, and the result may be null.
 */
package app.playtime;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicReference;

public abstract class WrapperNameProvider {
    public static final AtomicReference wrapperName = new AtomicReference();

    public static String getWrapperName(Context context) {
        if (TextUtils.isEmpty((String) wrapperName.get())) {
            wrapperName.set((String) PreferenceStore.getInstance(context).getValue("PRIVONOR_SDK_WRAPPER_NAME", String.class, (Object) null));
        }
        return (String) wrapperName.get();
    }
}
