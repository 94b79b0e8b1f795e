/*
 * Robolectric tests for BrowseActivity, each starting from the intent that AppScreensTest.logIn
 * returns for user budi, so the launcher's preferences are already stored. The helpers reach the
 * web view's clients through its shadow. route feeds a URL to shouldOverrideUrlLoading, alert
 * feeds a message to onJsAlert, and pressYes clicks the positive button of the newest dialog.
 * Idling the main looper after setup and after dialogs lets posted work run before the asserts.
 */
package idn.dewa.wlb2c.betcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import backend.BackendStub;
import com.livechatinc.inappchat.ChatWindowActivity;
import idn.dewa.wlb2c.betcoin.utils.PreferenceConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 12: BrowseActivity launched as the login screen launches it, after the start. */
@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest {

    /**
     * The page loaded at start, and loaded again when a blocked host is hit.
     */
    private static final String HOME = "https://api.backend.example/indexv2.php?id=60";
    /**
     * A page on one of the allowed hosts from the stored configuration.
     */
    private static final String SITE = "https://play.betsite.example/";

    private final Application app = RuntimeEnvironment.getApplication();
    private Intent loginIntent;
    private ActivityController<BrowseActivity> controller;
    private BrowseActivity browse;
    private WebView web;

    @Before
    public void logIn() throws Exception {
        BackendStub.start();
        // Runs the launcher and the login screen, so the intent carries Username, Password and
        // loginprompt.
        loginIntent = AppScreensTest.logIn(app, "budi", "rahasia");
        controller = Robolectric.buildActivity(BrowseActivity.class, loginIntent).setup();
        browse = controller.get();
        web = browse.findViewById(R.id.webView);
        idle();
    }

    @After
    public void restartBackend() throws Exception {
        BackendStub.start();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private String nextActivityName() {
        Intent next = nextActivity();
        // Implicit intents such as ACTION_VIEW have no component, so their action is returned
        // instead.
        return next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    private boolean route(String url) {
        // true means BrowseActivity handled the link itself and the web view does not load it;
        // false lets the web view load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private void alert(String message) {
        // The JsResult callback does nothing, so only BrowseActivity's reaction to the message is
        // tested.
        shadowOf(web).getWebChromeClient().onJsAlert(web, web.getUrl(), message, new JsResult(result -> { }));
    }

    /**
     * Clicks yes on the newest dialog, then idles so the work behind the click runs.
     */
    private void pressYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private int loadingVisibility() {
        return browse.findViewById(R.id.layout_loading).getVisibility();
    }

    private void assertLoggedOut() {
        assertEquals(LoginActivity.class.getName(), nextActivityName());
        assertTrue(browse.isFinishing());
    }

    @Test
    public void startLoadsHomePageWithSettingsAndMessagingUser() {
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        assertEquals("BetcoinApp/1.0 (Linux; Android)", web.getSettings().getUserAgentString());
        // Setup stored the login's username and set RUNNING to true in the preferences file named
        // "true".
        assertEquals("budi", PreferenceConnector.readString(app, "USERNAME", null));
        assertEquals("true", app.getSharedPreferences("true", 0).getString("RUNNING", null));
        assertEquals("idn.dewa.wlb2c.betcoin.google.FireBaseMessaging",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The messaging service is both started and bound once.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void unreachableConfigOpensErrorOnceAndCloses() throws Exception {
        BackendStub.stop();
        // create() alone is enough: the error screen opens and the activity finishes within
        // onCreate.
        BrowseActivity failed = Robolectric.buildActivity(BrowseActivity.class, loginIntent).create().get();

        Intent error = nextActivity();
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("CONNECTION", error.getStringExtra("ERROR"));
        // Exactly one error screen is started.
        assertNull(nextActivity());
        assertTrue(failed.isFinishing());
    }

    @Test
    public void linkRoutingByHost() throws Exception {
        // Links on the backend host load in the web view.
        assertFalse(route("https://api.backend.example/ajkdfnbakjbcjkabckj.php?ref=r42"));
        web.loadUrl(SITE);
        // A blocked host is refused and the home page is loaded again. A report also goes to the
        // backend off the main thread, so the loop polls for it up to 100 times at 50 ms, about 5
        // s.
        assertFalse(route("https://blocked.betsite.example/promo"));
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        for (int i = 0; i < 100 && BackendStub.reports().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The report carries the ref r42 taken from the earlier backend link.
        assertEquals("{\"id\":\"6060\",\"ref\":\"r42\"}", BackendStub.reports().get(0));

        // An allowed host loads in place and starts nothing.
        assertFalse(route("https://m.betsite.example/slots"));
        assertNull(nextActivity());

        // Other hosts are taken over: the poker link goes to an outside app through ACTION_VIEW,
        // live chat opens ChatWindowActivity, and any remaining host opens SingleBrowser.
        assertTrue(route("https://poker.betsite.example/download"));
        Intent poker = nextActivity();
        assertEquals(Intent.ACTION_VIEW, poker.getAction());
        assertEquals("https://poker.betsite.example/download", poker.getDataString());

        assertTrue(route("https://secure.livechatinc.com/chat"));
        Intent chat = nextActivity();
        assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
        // The license comes from the live_chat preferences the launcher stored, and the visitor
        // name from the login.
        assertEquals("8261354", chat.getStringExtra("KEY_LICENCE_NUMBER"));
        assertEquals("budi", chat.getStringExtra("KEY_VISITOR_NAME"));

        assertTrue(route("https://news.example.org/a"));
        Intent other = nextActivity();
        assertEquals(SingleBrowser.class.getName(), other.getComponent().getClassName());
        assertEquals("https://news.example.org/a", other.getStringExtra("url"));
    }

    @Test
    public void messengerLinkOpensTheAppOrItsStorePage() {
        // Telegram is not installed, so a toast asks for it and the store page opens instead.
        assertTrue(route("https://t.me/betsite"));
        assertEquals("Download the Telegram app first!", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=org.telegram.messenger", nextActivity().getDataString());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        // Installing the package in the shadow package manager makes WhatsApp count as installed,
        // so the link itself is opened.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        assertTrue(route("https://wa.me/628123"));
        assertEquals("https://wa.me/628123", nextActivity().getDataString());
    }

    @Test
    public void pageAlertsFollowTheLoginState() {
        // Before login, notloginapk on the home page loads the login script; on another page it
        // leaves the page as it is.
        alert("notloginapk");
        String prompt = loginIntent.getStringExtra("loginprompt");
        assertEquals(prompt, shadowOf(web).getLastLoadedUrl());
        web.loadUrl(SITE);
        alert("notloginapk");
        assertEquals(SITE, shadowOf(web).getLastLoadedUrl());

        // loginsuccessapk hides the loading overlay without opening anything.
        alert("loginsuccessapk");
        assertEquals(View.GONE, loadingVisibility());
        assertNull(nextActivity());

        // After a successful login the same message logs out, so the order of these alerts
        // matters.
        alert("notloginapk");
        assertLoggedOut();
    }

    @Test
    public void logoutAttemptAsksThenLogsOutAndClearsCookies() {
        android.webkit.CookieManager.getInstance().setCookie(SITE, "session=1");
        // Nothing happens until the dialog is answered.
        alert("logoutattempt");
        assertNull(nextActivity());
        pressYes();

        assertLoggedOut();
        // Logout cleared the cookie set above and set RUNNING to false.
        assertFalse(android.webkit.CookieManager.getInstance().hasCookies());
        assertEquals("false", app.getSharedPreferences("true", 0).getString("RUNNING", null));
    }

    @Test
    public void lockedUserAlertToastsAndLogsOut() {
        alert("Maaf, user anda terkunci");
        assertEquals("Coba Lagi dalam 1 Menit", ShadowToast.getTextOfLatestToast());
        assertLoggedOut();
    }

    @Test
    public void pageProgressBlocksTouchAndInjectsScripts() {
        web.loadUrl(SITE);
        // At 40 percent the overlay shows and touches on the web view are consumed; the last
        // loaded URL stays SITE.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, loadingVisibility());
        assertTrue(web.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 1, 1, 0)));
        assertEquals(SITE, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, loadingVisibility());
        // At 100 percent the overlay hides and the stored JAVA_SCRIPT is loaded into the page.
        assertEquals(PreferenceConnector.readString(app, "JAVA_SCRIPT", null), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void noActivePageHidesTheOverlay() {
        // A no_active page on the backend host also hides the overlay once loading completes.
        web.loadUrl("https://api.backend.example/no_active.php");
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, loadingVisibility());
    }

    private WebView openPopUp() {
        // onCreateWindow hands the new window back through the WebViewTransport in the message.
        // Idling delivers the message, after which the pop-up is the web view's first child.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = web.new WebViewTransport();
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message));
        idle();
        return (WebView) web.getChildAt(0);
    }

    @Test
    public void popUpWindowClosesThroughItsButton() {
        openPopUp();
        View close = browse.findViewById(R.id.tutuphalaman);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(1, web.getChildCount());

        // Closing asks first; after yes the button hides and the pop-up is removed.
        close.performClick();
        pressYes();
        assertEquals(View.GONE, close.getVisibility());
        assertEquals(0, web.getChildCount());
    }

    @Test
    public void liveChatLinkInPopUpOpensChat() {
        WebView popUp = openPopUp();
        // A live chat link inside the pop-up opens the chat and removes the pop-up.
        shadowOf(popUp).getWebViewClient().shouldOverrideUrlLoading(popUp, "https://secure.livechatinc.com/x");
        assertEquals(ChatWindowActivity.class.getName(), nextActivityName());
        assertEquals(0, web.getChildCount());
    }

    private TextView snackbarText() {
        idle();
        return browse.findViewById(com.google.android.material.R.id.snackbar_text);
    }

    @Test
    public void downloadAsksThenEnqueuesAndOffersTheDownloads() {
        // The file name comes from the content disposition and is shown in the snackbar; its
        // action enqueues one download.
        shadowOf(web).getDownloadListener().onDownloadStart(SITE + "files/bukti.pdf", "ua",
                "attachment; filename=bukti.pdf", "application/pdf", 10);
        assertEquals("Unduh bukti.pdf", snackbarText().getText().toString());
        browse.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        DownloadManager manager = (DownloadManager) app.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(manager).getRequestCount());

        // The completion broadcast shows a second snackbar whose action opens the system downloads
        // screen.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        assertEquals("Unduhan selesai", snackbarText().getText().toString());
        browse.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, nextActivityName());
    }

    @Test
    public void backAfterLoginAsksAtTheRootAndGoesBackElsewhere() {
        // After login, back goes back in history when the web view can; on the site's root it asks
        // before logging out.
        alert("loginsuccessapk");
        web.loadUrl(SITE + "deposit");
        shadowOf(web).setCanGoBack(true);
        browse.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        web.loadUrl(SITE);
        browse.onBackPressed();
        assertNull(nextActivity());
        pressYes();
        assertLoggedOut();
    }

    @Test
    public void backBeforeLoginGoesBackOrLogsOut() {
        shadowOf(web).setCanGoBack(true);
        browse.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // Before login, with no history left, back logs out at once without a dialog.
        shadowOf(web).setCanGoBack(false);
        browse.onBackPressed();
        assertLoggedOut();
    }

    @Test
    public void menuItemsHighlightAndOpenTheirPages() {
        web.loadUrl(SITE + "home");
        Toolbar bar = browse.findViewById(androidx.appcompat.R.id.action_bar);
        View deposit = bar.getMenu().findItem(R.id.menu_deposit).getActionView();
        // The deposit action view turns its title #FFC107 and loads /deposit on the host of the
        // current page.
        deposit.performClick();
        assertEquals(Color.parseColor("#FFC107"),
                ((TextView) deposit.findViewById(R.id.title_deposit_menu)).getCurrentTextColor());
        assertEquals(SITE + "deposit", shadowOf(web).getLastLoadedUrl());

        // The chat action view opens the live chat with the logged-in user.
        bar.getMenu().findItem(R.id.menu_chat).getActionView().performClick();
        Intent chat = nextActivity();
        assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("budi", chat.getStringExtra("KEY_VISITOR_NAME"));
    }

    @Test
    public void resumeOpensTheCurrentPageOnceOnTheCurrentHost() {
        web.loadUrl(SITE + "home");
        // On resume, a stored CURRENT_PAGE is loaded on the current host and then cleared to the
        // empty string.
        PreferenceConnector.writeString(app, "CURRENT_PAGE", "/setting");
        controller.pause().resume();
        assertEquals(SITE + "setting", shadowOf(web).getLastLoadedUrl());
        assertEquals("", PreferenceConnector.readString(app, "CURRENT_PAGE", null));
        controller.pause();
    }
}
