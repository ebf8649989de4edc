// Stand-in for the Facebook SDK's GraphRequest (facebook-login is not on the class path here:
// under Robolectric the real SDK would call Facebook's servers): only the "me" request. Since
// Facebook's Graph service is not here, it answers from the identity that the sign-in screen
// returned with the access token: "id" (its "user_id"), "name", "email", "first_name",
// "last_name", each when present and asked for in the "fields" parameter (default "id,name").
// Like the real one, executeAsync delivers the result on the main thread; a request without an
// access token gets a null object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCompleted(me(), new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        if (accessToken == null) {
            return null;
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject object = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                String value = field.equals("id") ? accessToken.getUserId() : accessToken.identity.getString(field);
                if (value != null) {
                    object.put(field, value);
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return object;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
