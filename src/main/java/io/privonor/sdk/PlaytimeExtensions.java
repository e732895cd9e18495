package io.privonor.sdk;

import org.json.JSONObject;

public interface PlaytimeExtensions {
    JSONObject toJson();
}
