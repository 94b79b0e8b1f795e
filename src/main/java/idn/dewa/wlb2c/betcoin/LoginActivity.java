/*
 * Checks that both fields are filled and builds the login script from the LOGIN_PROMPT template
 * that MainActivity stored. It then opens BrowseActivity with the raw credentials and that script,
 * and closes itself.
 */
package idn.dewa.wlb2c.betcoin;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import idn.dewa.wlb2c.betcoin.utils.PreferenceConnector;

import org.json.JSONObject;

/**
 * Takes the username and password and hands them to BrowseActivity, with the script that fills
 * the site's login form (the backend's template, a javascript: url).
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        EditText username = findViewById(R.id.username);
        EditText password = findViewById(R.id.password);
        Button login = findViewById(R.id.login);

        login.setOnClickListener(view -> {
            String user = username.getText().toString();
            String pass = password.getText().toString();
            // The username is checked first. With both fields empty only the username shows the
            // error, and nothing is started.
            if (user.isEmpty()) {
                username.setError(getString(R.string.field_required));
                return;
            }
            if (pass.isEmpty()) {
                password.setError(getString(R.string.field_required));
                return;
            }
            String template = PreferenceConnector.readString(this, "LOGIN_PROMPT", "");
            Intent intent = new Intent(this, BrowseActivity.class);
            intent.putExtra("Username", user);
            intent.putExtra("Password", pass);
            // Each value goes through JSONObject.quote, so it arrives quoted and escaped: the
            // password pa"ss is inserted as "pa\"ss". The template's format specifiers take the
            // user first, then the password. With no stored template the script is the empty
            // string.
            intent.putExtra("loginprompt", String.format(template, JSONObject.quote(user), JSONObject.quote(pass)));
            startActivity(intent);
            finish();
        });
    }
}
