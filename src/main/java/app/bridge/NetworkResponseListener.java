package app.bridge;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

/** Receives the raw reply of a MultipartUploadRequest. */
public interface NetworkResponseListener extends Response.Listener<NetworkResponse> {
}
