/*
 * Robolectric tests for the launcher, login, single browser and error screens, each run against
 * BackendStub. The helper logIn runs the launcher first so the login template is stored. It then
 * drives the login form and returns the intent the form starts; BrowseActivityTest uses it for its
 * own setup.
 */
package idn.dewa.wlb2c.betcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;


import backend.BackendStub;
import idn.dewa.wlb2c.betcoin.utils.PreferenceConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1, 2 and 13: the start, the login, the single browser and the error screen. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        BackendStub.start();
    }

    /**
     * Started again after each test, since one test stops it.
     */
    @After
    public void restartBackend() throws Exception {
        BackendStub.start();
    }

    @Test
    public void startStoresSettingsAndOpensLogin() {
        // setup() runs onCreate through onResume, so the launcher has already fetched, stored and
        // finished when get() returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The values checked are the fields MainActivity copied from the configuration it fetched.
        assertEquals("play.betsite.example,m.betsite.example",
                PreferenceConnector.readString(app, "ALLOWED_DOMAIN", null));
        assertEquals("blocked.betsite.example,phishing.example",
                PreferenceConnector.readString(app, "BLOCKED_DOMAIN", null));
        assertTrue(PreferenceConnector.readString(app, "JAVA_SCRIPT", "").startsWith("javascript:"));
        assertEquals("BetcoinApp/1.0 (Linux; Android)",
                app.getSharedPreferences("external_data", 0).getString("user_agent", null));
        assertEquals("8261354", app.getSharedPreferences("live_chat", 0).getString("live_chat_license", null));
    }

    @Test
    public void startWithBackendDownOpensConnectionError() throws Exception {
        // With the backend stopped, config comes back null and MainActivity opens the error screen
        // instead of the login.
        BackendStub.stop();
        Robolectric.buildActivity(MainActivity.class).setup();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CONNECTION", next.getStringExtra("ERROR"));
        // A second null shows that the early return kept LoginActivity from being started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Starts the app, logs in on the login screen and returns the intent that it starts. */
    static Intent logIn(Application app, String username, String password) {
        // The launcher stores LOGIN_PROMPT, which the login click formats. Clearing drops the
        // LoginActivity intent the launcher started, so the next intent read is the one the login
        // starts.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void loginOpensBrowseWithCredentialsAndPrompt() {
        // A password containing a double quote checks the escaping by JSONObject.quote: pa"ss must
        // appear inside the script as "pa\"ss".
        Intent next = logIn(app, "Budi", "pa\"ss");
        assertEquals(BrowseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Budi", next.getStringExtra("Username"));
        assertEquals("pa\"ss", next.getStringExtra("Password"));
        String prompt = next.getStringExtra("loginprompt");
        assertTrue(prompt, prompt.startsWith("javascript:"));
        assertTrue(prompt, prompt.contains(".value=\"Budi\";") && prompt.contains(".value=\"pa\\\"ss\";"));
    }

    @Test
    public void loginRefusesAnEmptyField() {
        // No launcher runs here: both clicks stop at a field check before the template would be
        // read.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText username = login.findViewById(R.id.username);
        EditText password = login.findViewById(R.id.password);

        // The first click, with both fields empty, marks only the username.
        login.findViewById(R.id.login).performClick();
        assertNotNull(username.getError());

        username.setText("Budi");
        login.findViewById(R.id.login).performClick();
        assertNotNull(password.getError());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void singleBrowserLoadsItsUrlAndErrorScreenShowsItsError() {
        // getLastLoadedUrl gives the URL passed to loadUrl, so this checks that the extra reaches
        // the web view.
        Intent page = new Intent(app, SingleBrowser.class).putExtra("url", "https://news.example.org/a");
        SingleBrowser browser = Robolectric.buildActivity(SingleBrowser.class, page).setup().get();
        assertEquals("https://news.example.org/a",
                shadowOf((WebView) browser.findViewById(R.id.single_webview)).getLastLoadedUrl());

        Intent error = new Intent(app, ErrorActivity.class).putExtra("ERROR", "CONNECTION");
        ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        assertEquals(app.getString(R.string.error_connection),
                ((TextView) screen.findViewById(R.id.error_message)).getText().toString());
    }
}
