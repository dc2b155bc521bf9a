/*
 * Receives an HTTP elevation response for ComposerActivity and parses its JSON. On status OK, it
 * stores the first result's elevation as the static altitude, applies it and toasts it; HTTP
 * failures and malformed replies only produce toasts.
 */
package app.listeners;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorlevia.ComposerActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ElevationHandler extends AsyncHttpResponseHandler {
    public final ComposerActivity activity;

    public ElevationHandler(ComposerActivity composerActivity) {
        this.activity = composerActivity;
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] rawResponse, Throwable throwable) {
        AppConfig.showDelayedToast(this.activity.getApplicationContext(), "Pas de Service !", Toast.LENGTH_SHORT, 0);
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] rawResponse) {
        ComposerActivity composerActivity = this.activity;
        try {
            // The body is decoded with the platform's default charset, and any parse error or
            // missing key jumps to the catch.
            JSONObject json = new JSONObject(new String(rawResponse));
            String status = json.getString("status");
            if (!status.equals("OK")) {
                AppConfig.showDelayedToast(
                        composerActivity.getApplicationContext(), "Requête Invalide !", Toast.LENGTH_LONG, 0);
                // Throwing after the "Requête Invalide !" toast lands in the catch below, so a bad
                // status shows both toasts.
                throw new Exception("JSON Status : ".concat(status));
            }
            JSONArray results = json.getJSONArray("results");
            if (results.length() > 0) {
                // The cast truncates toward zero: 123.9 m becomes 123 and -4.7 becomes -4. An
                // empty results array leaves altitude unchanged and shows nothing.
                ComposerActivity.altitude = (int) results.getJSONObject(0).getDouble("elevation");
                composerActivity.applyAltitude();
                AppConfig.showDelayedToast(composerActivity.getApplicationContext(),
                        "Altitude du Lieu : " + ComposerActivity.altitude + " m", Toast.LENGTH_SHORT, 0
                );
            }
        } catch (Exception exception) {
            AppConfig.showDelayedToast(
                    composerActivity.getApplicationContext(), "Réponse erronnée !", Toast.LENGTH_LONG, 0);
        }
    }

}
