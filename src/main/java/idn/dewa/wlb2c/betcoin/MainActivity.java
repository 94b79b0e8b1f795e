/*
 * Launcher that fetches the configuration text through BrowseActivity.GetConfL and copies its
 * fields into three preference files. It then moves on to the login screen, or to the connection
 * error screen when nothing came back. getExternalDomain is a separate task that fetches one list
 * of hosts by type.
 */
package idn.dewa.wlb2c.betcoin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import idn.dewa.wlb2c.betcoin.utils.PreferenceConnector;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: loads the app's settings from the backend, keeps them where the other screens
 * read them and opens the login screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String config = null;
        try {
            // get() waits here for the task's result, so onCreate does not continue until the
            // fetch ends. An interrupt or a failure inside the task leaves config null.
            config = new BrowseActivity.GetConfL().execute().get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        // Finishing and returning here means the login screen is never started after the error
        // screen.
        if (config == null) {
            Intent error = new Intent(this, ErrorActivity.class);
            error.putExtra("ERROR", "CONNECTION");
            startActivity(error);
            finish();
            return;
        }

        // If a field is missing, getString throws: the fields before it stay stored, those after
        // it are skipped, and the login screen still opens.
        try {
            JSONObject jObject = new JSONObject(config);
            PreferenceConnector.writeString(this, "ALLOWED_DOMAIN", jObject.getString("allowed_domain"));
            PreferenceConnector.writeString(this, "BLOCKED_DOMAIN", jObject.getString("blocked_domain"));
            PreferenceConnector.writeString(this, "JAVA_SCRIPT", jObject.getString("java_script"));
            PreferenceConnector.writeString(this, "LOGIN_PROMPT", jObject.getString("prompt"));
            // The user agent and the live chat license go into their own preference files, not
            // PreferenceConnector's.
            getSharedPreferences("external_data", MODE_PRIVATE).edit()
                    .putString("user_agent", jObject.getString("user_agent")).apply();
            getSharedPreferences("live_chat", MODE_PRIVATE).edit()
                    .putString("live_chat_license", jObject.getString("live_chat_license")).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Returns the hosts of one kind as the backend lists them, a JSON array: wa, line, tele, or
     * with no argument the poker app's hosts.
     */
    public static class getExternalDomain extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... params) {
            // With no argument the type is apk; execute("wa") requests type=wa.
            String type = params.length > 0 ? params[0] : "apk";
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url("https://api.backend.example/external_domain.php?id=60&type=" + type)
                    .get()
                    .addHeader("cache-control", "no-cache")
                    .build();
            try (okhttp3.Response response = client.newCall(request).execute()) {
                // The body is returned whatever the status code; try-with-resources closes the
                // response.
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached only after an IOException.
            return null;
        }
    }
}
