/*
 * Hosts the site in an ObservableWebView after a login handoff and decides, host by host, where
 * each navigation goes. onCreate fetches a JSON config with GetConfL, retrying until it succeeds
 * or opening ErrorActivity. It then reads the login and logout snippets from that config, fetches
 * the poker and messenger domain lists through MainActivity.getExternalDomain, and sets up the
 * WebView, cookies and downloads. Its WebViewClient then checks each URL against the blocked,
 * allowed, poker and messenger host lists. myWebChromeClient tracks the session: the page reports
 * login state through JavaScript alerts, and onProgressChanged injects scripts when a page
 * finishes. The int flags isLogin, isLogout, LoginAttempt, login_success and isLoading are shared
 * by those callbacks, onBackPressed and logout().
 */
package idn.dewa.wlb2c.betcoin;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.google.android.material.snackbar.Snackbar;
import com.livechatinc.inappchat.ChatWindowActivity;

import idn.dewa.wlb2c.betcoin.enumCol.BottomNaviItem;
import idn.dewa.wlb2c.betcoin.google.FireBaseMessaging;
import idn.dewa.wlb2c.betcoin.utils.PreferenceConnector;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowseActivity extends BaseActivity {

    static BrowseActivity ba;
    private static final String TAG = "BrowseActivity";

    /**
     * Set to 0 in onCreate and by logout(), and to 1 when the page alerts "loginsuccessapk".
     * onProgressChanged reads it to decide whether to inject all three scripts or only jsLogin.
     */
    private int isLogin = 0;
    /**
     * Set to 1 together with isLogin on a successful login. A later "notloginapk" alert while this
     * is 1 is treated as a lost session, and logout() runs.
     */
    private int isLogout = 0;
    private int Menuopened = 0;
    private int Settingopened = 0;
    /**
     * Set to 1 on a successful login; no method here resets it. onBackPressed uses it to choose
     * between the confirm-and-logout path and plain history navigation.
     */
    private int login_success = 0;
    /**
     * Ensures the loginprompt URL is loaded at most once between logouts: it is set to 1 after the
     * first load and reset to 0 by logout().
     */
    private int LoginAttempt = 0;
    /**
     * 1 while the current page is below 100% progress. onProgressChanged uses it so the overlay
     * and the touch blocker change only on a transition, not on every progress callback.
     */
    private int isLoading = 0;
    /**
     * Badge view of the notification action item, looked up again on each onPrepareOptionsMenu
     * pass.
     */
    private TextView txtNotifCount = null;
    private MessageReceiver messageReceiver;
    /**
     * Used to bind FireBaseMessaging in onCreate; both callbacks only log. It is set to null on
     * the ErrorActivity early exit, which makes onDestroy skip unbindService because no bind took
     * place.
     */
    protected ServiceConnection mServerConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.d("SERVICE", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d("SERVICE", "onServiceDisconnected");
        }
    };
    private LinearLayout toolbar;
    private RelativeLayout layoutLoading;
    /**
     * jsLogin and jsLogout come from the config keys "login" and "logout" and are passed to
     * loadUrl. Username, Password and loginprompt come from the intent extras. domainapkpoker,
     * wadmn, linedmn and teledmn hold the raw getExternalDomain responses before formatArray
     * splits them.
     */
    private String jsLogin,jsLogout,configL,Username,Password,loginprompt,apkPoker,domainapkpoker,wadmn,linedmn,teledmn;
    ObservableWebView observableWebView;
    /**
     * Requested together, under REQUEST_EXTERNAL_STORAGE, whenever write access has not been
     * granted.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    Context context;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private String item ="";
    private OnScrollChangedCallback mOnScrollChangedCallback;
    private PackageInfo packageInfo;
    /**
     * allowedDomains is read from the ALLOWED_DOMAIN preference in onCreate. The other four are
     * host lists built by formatArray from the fetched domain strings.
     */
    private String[] allowedDomains,pokerdmn,awadmn,ateledmn,alinedmn;
    /**
     * Registered by the download listener each time a file is offered. On the first completion
     * broadcast it offers a shortcut to the system downloads list and then unregisters itself.
     */
    private final BroadcastReceiver onComplete = new BroadcastReceiver() {

        public void onReceive(Context ctx, Intent intent) {
            
            Snackbar.make(observableWebView, context.getString(R.string.toast_download_2),Snackbar.LENGTH_LONG).setAction(context.getString(R.string.toast_yes), view->{
                startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
            }).show();
            unregisterReceiver(onComplete);

        }
    };
    private String CURRENT_HOST;

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(
            final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }
    /**
     * Most setup runs before super.onCreate because the connection-failure path must still call
     * super.onCreate before finish(). The layout is inflated into frame_content only after
     * super.onCreate has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned first because onComplete and livechat read context.
        context = this;
        ba =this;
        setContext(this);
        updateSharedPref("ACTIVITY",this.getClass().getSimpleName());

        packageInfo=null;
        // If the package lookup fails, packageInfo stays null.
        try {
            packageInfo = getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        configL =null;
        // execute().get() blocks this thread until the request finishes. GetConfL returns null on
        // an IOException, and a null result sends control into the retry loop below.
        try {
            configL =new GetConfL().execute().get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        // The counter is pre-incremented before the test, so the loop fetches for values 1 to 5
        // and gives up at 6. That makes six fetches in total, counting the first one, before
        // ErrorActivity is opened with ERROR=CONNECTION.
        int attemptSplash = 0;
        while(configL==null){
            if (++attemptSplash > 5) {
                Intent main = new Intent(this, ErrorActivity.class);
                main.putExtra("ERROR","CONNECTION");
                startActivity(main);
                // Nulling the connection stops onDestroy from unbinding. super.onCreate must run
                // before finish() on this path.
                mServerConn = null;
                super.onCreate(savedInstanceState);
                finish();
                return;
            }else{
                try {
                    configL =new GetConfL().execute().get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }

        JSONObject jObject = null;
        // A body that is not valid JSON, or that lacks a key, is only logged. jsLogin and/or
        // jsLogout then stay null.
        try {
            jObject = new JSONObject(configL);
            jsLogin = jObject.getString("login");
            jsLogout = jObject.getString("logout");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Four blocking lookups: the call without an argument feeds the poker list, and the
            // others pass "wa", "line" and "tele". If one throws, the later lookups are skipped
            // and their strings stay null.
            domainapkpoker = new MainActivity.getExternalDomain().execute().get();
            wadmn= new MainActivity.getExternalDomain().execute("wa").get();
            linedmn= new MainActivity.getExternalDomain().execute("line").get();
            teledmn= new MainActivity.getExternalDomain().execute("tele").get();
        } catch (Exception e) {
            e.printStackTrace();
        }


            pokerdmn=formatArray(domainapkpoker);
            awadmn=formatArray(wadmn);
            ateledmn=formatArray(teledmn);
            alinedmn=formatArray(linedmn);
        // Writes RUNNING=true into the preference file named "true". onStop and the logout
        // confirmation in onJsAlert write "false" to the same key.
        SharedPreferences prefsb=this.getSharedPreferences("true", MODE_PRIVATE);
        SharedPreferences.Editor editorb=prefsb.edit();
        editorb.putString("RUNNING","true");
        editorb.apply();





        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = findViewById(R.id.frame_content);
        getLayoutInflater().inflate(R.layout.browse_activity, contentFrameLayout);
        toolbar=findViewById(R.id.toolbar_main);
        layoutLoading = findViewById(R.id.layout_loading);
        layoutLoading.setVisibility(View.VISIBLE);
        observableWebView = findViewById(R.id.webView);
        isLogin = 0;
        isLogout = 0;
        // loginprompt is the URL loaded once after the first "notloginapk" alert. Username is
        // later given to FireBaseMessaging, stored as USERNAME, and used as the live-chat visitor
        // name.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            loginprompt = extras.getString("loginprompt");
            Username = extras.getString("Username");
            Password = extras.getString("Password");
        }

        // String.valueOf turns a missing Username into the text "null".
        FireBaseMessaging.getUser(String.valueOf(Username));
        layoutLoading.setVisibility(View.VISIBLE);
        PreferenceConnector.writeString(mContext,"USERNAME",Username);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of WebView contents is switched on only when the app is built as
            // debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        
        // Listens for "MESSAGING_ACTION"; the receiver's onReceive is empty.
        messageReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MESSAGING_ACTION");
        registerReceiver(messageReceiver, intentFilter);

        Intent i = new Intent(BrowseActivity.this, FireBaseMessaging.class);
        // The service is started before it is bound, so it is not tied only to the binding and can
        // outlive it.
        startService(i);
        bindService(i,mServerConn, Context.BIND_AUTO_CREATE);
            WebSettings webSettings = observableWebView.getSettings();

            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // File access is on, but pages loaded from file URLs may not read other files or
                // cross-origin content.
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            // Off by default. shouldOverrideUrlLoading turns multiple windows on only for URLs
            // whose last path segment is "deposit", and only then can onCreateWindow be reached.
            webSettings.setSupportMultipleWindows(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        SharedPreferences prefs=this.getSharedPreferences("external_data", MODE_PRIVATE);
        // The user agent comes from the "user_agent" entry of the external_data preferences.
        webSettings.setUserAgentString(prefs.getString("user_agent", ""));

            CookieManager.getInstance().setAcceptCookie(true);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Third-party cookies can only be enabled from Lollipop on.
        CookieManager.getInstance().setAcceptThirdPartyCookies(observableWebView,true);
            }
        CookieManager.allowFileSchemeCookies();
        observableWebView.setClickable(false);
        observableWebView.setWebChromeClient(new myWebChromeClient());
            // Starts cache-first; it switches to LOAD_DEFAULT once an allowed-domain URL is
            // followed.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // On each download offer this checks storage permission, registers onComplete and
            // guesses a file name. The file is enqueued only if the user taps the snackbar action,
            // but onComplete is registered whether or not they tap it.
            observableWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
                verifyStoragePermissions(this);
                registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                String fileNames = URLUtil.guessFileName(url, contentDisposition, mimetype);
                Snackbar.make(observableWebView, getString(R.string.toast_download_1) + " "+fileNames,Snackbar.LENGTH_LONG).setAction(getString(R.string.toast_yes), view->{
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    // Copies the WebView's cookies for this URL into the request, so the download
                    // manager sends the same session cookies as the page.
                    String cookies = CookieManager.getInstance().getCookie(url);
                    request.addRequestHeader("Cookie", cookies);
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileNames);

                    // get download service and enqueue file
                    DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    manager.enqueue(request);
                    Snackbar.make(observableWebView, getString(R.string.toast_download) + " " +fileNames,Snackbar.LENGTH_SHORT).show();
                }).show();
            });


        // First page is the backend index with id=60.
        observableWebView.loadUrl("https://api.backend.example/indexv2.php?id=60");
        // Parses the id query parameter from a fixed URL, giving "6060". It is sent as the id in
        // every blocked-domain report.
        String statusx = Uri.parse("https://api.backend.example/indexv2.php?id=6060").getQueryParameter("id");
        // A one-element array, because the anonymous client can only capture effectively final
        // locals but still needs to update the last seen ref.
        final String[] reportRef = {null};
        // Both preference strings have a leading {" and a trailing "} removed and are then split
        // on commas.
        String[] blockedDomains = PreferenceConnector.readString(context,"BLOCKED_DOMAIN","").replace("{\"","").replace("\"}","").split(",");
        allowedDomains=PreferenceConnector.readString(context,"ALLOWED_DOMAIN","").replace("{\"","").replace("\"}","").split(",");
            observableWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {


                    // The last path segment decides two things: whether popup windows are allowed
                    // (only under "deposit"), and whether the URL's ref parameter is remembered
                    // (for ajkdfnbakjbcjkabckj.php).
                    String lastSegment = Uri.parse(url).getLastPathSegment();
                    // From KitKat on, Objects.equals tolerates a null segment and the
                    // wide-viewport settings are always applied. The older branch skips a null
                    // segment and sets the viewport only when the page is not
                    // ajkdfnbakjbcjkabckj.php.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        webSettings.setSupportMultipleWindows(Objects.equals(lastSegment, "deposit"));

                        if(Objects.equals(lastSegment, "ajkdfnbakjbcjkabckj.php")){
                            reportRef[0] = Uri.parse(url).getQueryParameter("ref");
                        }
                        webSettings.setUseWideViewPort(true);
                        webSettings.setLoadWithOverviewMode(true);
                    }else {
                        if (lastSegment != null) {
                            webSettings.setSupportMultipleWindows(lastSegment.equals("deposit"));

                            if(lastSegment.equals("ajkdfnbakjbcjkabckj.php")){
                                reportRef[0] = Uri.parse(url).getQueryParameter("ref");
                            }else{
                                webSettings.setUseWideViewPort(true);
                                webSettings.setLoadWithOverviewMode(true);
                            }
                        }}



                    // A blocked host triggers a background report and a reload of the start page.
                    // Returning false together with loadUrl lets the reload replace the blocked
                    // navigation. If no ref has been seen, concatenation produces "6060,null". The
                    // two "23" arguments are ignored by ReportWeb.
                    if(Arrays.asList(blockedDomains).contains(Uri.parse(url).getHost())) {
                                String combine = statusx+","+reportRef[0];
                                new ReportWeb().execute(combine,"23","23");
                        observableWebView.loadUrl("https://api.backend.example/indexv2.php?id=60");
                        return false;
                    }

                    // Backend hosts fall through and load in place. Other hosts are checked in
                    // this order: allowed hosts load here with LOAD_DEFAULT; poker hosts open
                    // through ACTION_VIEW; the live-chat host opens the in-app chat; the three
                    // messenger lists go to callMessagerApps; everything else opens SingleBrowser
                    // in a new task. Because allowed is tested first, a host that is also in a
                    // later list stays in this WebView.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        if (!Objects.equals(Uri.parse(url).getHost(), "api.backend.example")) {
                            if (Arrays.asList(allowedDomains).contains(Uri.parse(url).getHost())) {
                                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                                return false;
                            }
                            if (Arrays.asList(pokerdmn).contains(Uri.parse(url).getHost())){
                                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                               myIntent.setData(Uri.parse(url));
                                startActivity(myIntent);
                                return true;
                            } else if ("secure.livechatinc.com".equals(Uri.parse(url).getHost())){
                                livechat(Username);
                                return true;
                            }
                            else if (Arrays.asList(awadmn).contains(Uri.parse(url).getHost())){
                                callMessagerApps("com.whatsapp", url,"Whatsapp");
                                return  true;
                            }else if (Arrays.asList(alinedmn).contains(Uri.parse(url).getHost())){
                                callMessagerApps("jp.naver.line.android", url,"LINE");
                                return  true;
                            }else if (Arrays.asList(ateledmn).contains(Uri.parse(url).getHost())){
                                callMessagerApps("org.telegram.messenger", url,"Telegram");
                                return  true;
                            }else if (!Arrays.asList(allowedDomains).contains(Uri.parse(url).getHost())) {
                                Intent intent = new Intent(BrowseActivity.this, SingleBrowser.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("url", url);
                                startActivity(intent);
                                return true;
                            }
                        }}else {
                        if (!Uri.parse(url).getHost().equals("api.backend.example")) {
                            if (Arrays.asList(allowedDomains).contains(Uri.parse(url).getHost())) {
                                if (Uri.parse(url).getHost().equals("secure.livechatinc.com")) {
                                    Intent intent = new Intent(BrowseActivity.this, SingleBrowser.class);
                                    intent.putExtra("url", url);
                                    startActivity(intent);
                                    return true;
                                } else {
                                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                                    return false;
                                }
                            } else if (!Arrays.asList(allowedDomains).contains(Uri.parse(url).getHost())) {
                                Intent intent = new Intent(BrowseActivity.this, SingleBrowser.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("url", url);
                                startActivity(intent);
                                return true;
                            }
                        }

                    }

                    // Backend URLs reach this point, so the WebView loads them itself.
                    return false;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                               SslError error) {
                    // Every SSL error cancels the load; there is no path that proceeds.
                    handler.cancel();

                }

            });

    }
    @Override
    public void onBackPressed() {
        if (login_success == 1){
            if (Uri.parse(observableWebView.getUrl()).getLastPathSegment()==null){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Yakin ingin keluar?");
                builder.setCancelable(true);

                builder.setPositiveButton(
                        "Ya",
                        (dialog, id) -> logout());

                builder.setNegativeButton(
                        "Tidak",
                        (dialog, id) -> dialog.cancel());

                builder.create().show();

                }else {observableWebView.goBack();
            }}else{
            if (observableWebView.canGoBack()) {
                observableWebView.goBack();
                }else {
                logout();
            }
        }
    }

    @Override
    protected void onStop() {
        SharedPreferences prefss=this.getSharedPreferences("true", MODE_PRIVATE);
        SharedPreferences.Editor editors=prefss.edit();
        editors.putString("RUNNING","false");
        editors.apply();
        super.onStop();
        unregisterReceiver(messageReceiver);
    }

    @Override
    protected void onResume() {
        updateSharedPref("ACTIVITY",this.getClass().getSimpleName());
        updateWebview();
        updateSharedPref("CURRENT_PAGE",BottomNaviItem.EMPTY.toString());
        super.setBottomNaviMenu();
        super.onResume();
    }

    /**
     * Asks for the permission only when write access is missing, and returns without waiting for
     * the answer. The download listener therefore continues either way.
     */
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }
    /**
     * Returns true when the package manager can find the given package name, and false on
     * NameNotFoundException.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(messageReceiver,new IntentFilter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mServerConn != null) {
            unbindService(mServerConn);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void updateWebview() {

        String pageToOpen = PreferenceConnector.readString(mContext,"CURRENT_PAGE","");
        URL currentUrl = null;
        try {
            currentUrl = new URL(observableWebView.getUrl());
            currentUrl = new URL(currentUrl.getProtocol(), currentUrl.getHost(), pageToOpen);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (!"".equalsIgnoreCase(pageToOpen) && currentUrl != null) {
            observableWebView.loadUrl(currentUrl.toString());
        }
    }

    @Override
    protected void logout() {
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();
        observableWebView.clearView();
        observableWebView.clearCache(true);
        isLogin = 0;
        isLogout = 0;
        LoginAttempt = 0;
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivityForResult(intent, 0);
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemNotif = menu.findItem(R.id.menu_notif);
        ConstraintLayout notifView= (ConstraintLayout) itemNotif.getActionView();
        final TextView notifs = notifView.findViewById(R.id.title_notif_menu);
        txtNotifCount = notifView.findViewById(R.id.txt_badge);
        MenuItem itemSetting = menu.findItem(R.id.menu_setting);
        ConstraintLayout settingView= (ConstraintLayout) itemSetting.getActionView();
        final TextView settings = settingView.findViewById(R.id.title_setting_menu);

        MenuItem itemDeposit = menu.findItem(R.id.menu_deposit);
        ConstraintLayout depositView= (ConstraintLayout) itemDeposit.getActionView();
        final TextView deposits = depositView.findViewById(R.id.title_deposit_menu);

        MenuItem itemchat = menu.findItem(R.id.menu_chat);
        ConstraintLayout chatView= (ConstraintLayout) itemchat.getActionView();
        final TextView livechat = chatView.findViewById(R.id.title_live_chat_menu);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if(observableWebView.getUrl() != null && Objects.equals(Uri.parse(observableWebView.getUrl()).getLastPathSegment(), "deposit")){
                deposits.setTextColor(Color.parseColor("#FFC107"));}
        }
        chatView.setOnClickListener((v)->{
            livechat.setTextColor(Color.parseColor("#FFC107"));
            // Choosing chat resets the deposit title to white, so only one of the two stays
            // highlighted.
            deposits.setTextColor(getResources().getColor(R.color.white));
                     onOptionsItemSelected(itemchat);});
        settingView.setOnClickListener((v)->{
            settings.setTextColor(Color.parseColor("#FFC107")); onOptionsItemSelected(itemSetting);});

        depositView.setOnClickListener((v)->{
            deposits.setTextColor(Color.parseColor("#FFC107")); onOptionsItemSelected(itemDeposit);});
        notifView.setOnClickListener((v)->{
            notifs.setTextColor(Color.parseColor("#FFC107")); onOptionsItemSelected(itemNotif);});
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * If the messenger package is installed, the URL is opened with ACTION_VIEW. Otherwise a toast
     * is shown and the store page opens: the market: scheme is tried first, and the https store
     * URL is used when no activity handles that scheme.
     */
    private void callMessagerApps(String uri, String url,String apk) {
        if (appInstalledOrNot(uri)){
            PackageManager pm = getPackageManager();
            try {
                pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse(url));
                startActivity(myIntent);
            } catch (PackageManager.NameNotFoundException ignored) {
            }

        }else {
            Toast.makeText(this, "Download the "+apk+" app first!",Toast.LENGTH_SHORT).show();
            try {
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse("market://details?id=" + uri));
                startActivity(myIntent);
            } catch (ActivityNotFoundException e) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+uri));
                startActivity(myIntent);
            }
        }
    }

    /**
     * Opens the in-app chat window with group "0", the stored licence (empty if none is saved) and
     * the given visitor name.
     */
    void livechat(String Name){
        SharedPreferences prefs=context.getSharedPreferences("live_chat", MODE_PRIVATE);
        String livechat_licence= prefs.getString("live_chat_license", "");
        Intent intent = new Intent(BrowseActivity.this, ChatWindowActivity.class);
        intent.putExtra("KEY_GROUP_ID", "0");
        intent.putExtra("KEY_LICENCE_NUMBER", livechat_licence);
        intent.putExtra("KEY_VISITOR_NAME", Name);
        intent.putExtra("betcoin", "Android App");
        startActivity(intent);
    }

    public interface OnScrollChangedCallback {
        public void onScroll(int l, int t);
    }

    /**
     * tutuphalaman is the close button shown while a popup child WebView is attached.
     */
    class myWebChromeClient extends WebChromeClient {
        Button tutuphalaman;
        @Override
        public void onGeolocationPermissionsShowPrompt(
                final String origin,
                final GeolocationPermissions.Callback callback) {
            AlertDialog dialog  = new  AlertDialog.Builder( BrowseActivity.this).create();
            dialog.show();
        }
        // The web page reports its login state through alert messages
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            WebSettings webSettings = observableWebView.getSettings();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                // On this branch every alert first shows the overlay; only the login-success path
                // and the logged-in "notloginapk" path hide it again.
                layoutLoading.setVisibility(View.VISIBLE);
                if (Objects.equals(message, "loginsuccessapk")){
                    isLogin = 1;
                    layoutLoading.setVisibility(View.GONE);
                    isLogout=1;

                    login_success =1;
                    webSettings.setJavaScriptEnabled(true);
                }else if(Objects.equals(message, "notloginapk")){

                    layoutLoading.setVisibility(View.VISIBLE);
                    // isLogout is 1 only after a successful login, so a "notloginapk" here means
                    // the session has ended.
                    if (isLogout == 1) {
                        logout();
                        webSettings.setJavaScriptEnabled(true);
                    } else {
                        if (isLogin == 0) {
                            // The second and later "notloginapk" alerts before any login do
                            // nothing, and the overlay stays visible.
                            if (LoginAttempt == 0) {
                                observableWebView.loadUrl(loginprompt);
                                LoginAttempt =1;
                            }
                        }else {
                            layoutLoading.setVisibility(View.GONE);
                        }

                    }
                }else if(Objects.equals(message, "logoutattempt")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(BrowseActivity.this);
                    builder.setMessage("Yakin ingin keluar?");
                    builder.setCancelable(true);

                    builder.setPositiveButton(
                            "Ya",
                            (dialog, id) -> {
                                logout();
                                SharedPreferences prefs=BrowseActivity.this.getSharedPreferences("true", MODE_PRIVATE);
                                SharedPreferences.Editor editor=prefs.edit();
                                editor.putString("RUNNING","false");
                                editor.apply();
                                // Only the KitKat-and-later confirmation also reports the user
                                // through FireBaseMessaging.getLastUser.
                                FireBaseMessaging.getLastUser(Username);
                            });

                    builder.setNegativeButton(
                            "Tidak",
                            (dialog, id) -> dialog.cancel());

                    builder.create().show();
                }else if(message.contains("user anda terkunci")){
                    Toast.makeText(BrowseActivity.this, "Coba Lagi dalam 1 Menit",Toast.LENGTH_LONG).show();
                    logout();
                }


            }else {
                // The pre-KitKat branch repeats the same protocol, but it does not first show the
                // overlay, does not handle the locked-user message and does not call getLastUser.
                if (message.equals("loginsuccessapk")){
                    isLogin = 1;
                    layoutLoading.setVisibility(View.GONE);
                    isLogout=1;

                    login_success =1;
                    webSettings.setJavaScriptEnabled(true);
                }else if(message.equals("notloginapk")){

                    layoutLoading.setVisibility(View.VISIBLE);
                    if (isLogout == 1) {
                        logout();
                        webSettings.setJavaScriptEnabled(true);
                    } else {
                        if (isLogin == 0) {
                            if (LoginAttempt == 0) {
                                observableWebView.loadUrl(loginprompt);
                                LoginAttempt =1;
                            }
                        }else {
                            layoutLoading.setVisibility(View.GONE);
                        }

                    }
                }else if(message.equals("logoutattempt")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(BrowseActivity.this);
                    builder.setMessage("Yakin ingin keluar?");
                    builder.setCancelable(true);

                    builder.setPositiveButton(
                            "Ya",
                            (dialog, id) -> {
                                logout();
                                SharedPreferences prefs=BrowseActivity.this.getSharedPreferences("true", MODE_PRIVATE);
                                SharedPreferences.Editor editor=prefs.edit();
                                editor.putString("RUNNING","false");
                                editor.apply();
                            });

                    builder.setNegativeButton(
                            "Tidak",
                            (dialog, id) -> dialog.cancel());

                    builder.create().show();
                }


            }
            // Confirming the alert and returning true consumes it, so WebView never shows its own
            // alert dialog.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            final String currentUrl = observableWebView.getUrl();

            if (newProgress == 100) {

                if (isLoading == 1) {
                    layoutLoading.setVisibility(View.GONE);
                    isLoading =0;
                    observableWebView.setOnTouchListener((v, event) -> false);
                }
            } else {
                if (isLoading == 0) {
                    layoutLoading.setVisibility(View.VISIBLE);
                    isLoading =1;
                    observableWebView.setOnTouchListener((v, event) -> true);
                }
            }

            if (currentUrl != null) {
                Uri uri = Uri.parse(currentUrl);
                // Refreshing the menu here keeps the deposit highlight in step with the current
                // URL.
                invalidateOptionsMenu();
                if (uri.getHost() != null){
                    if (!uri.getHost().equals("api.backend.example")){
                        if (newProgress == 100) {


                            if (isLogin == 0) {
                                observableWebView.loadUrl(jsLogin);
                                observableWebView.loadUrl(jsLogout);
                                observableWebView.loadUrl(PreferenceConnector.readString(mContext,"JAVA_SCRIPT",""));
                            }else {
                                observableWebView.loadUrl(jsLogin);
                            }

                        }else{
                            if (isLogin != 0) {
                                observableWebView.loadUrl(PreferenceConnector.readString(mContext,"JAVA_SCRIPT",""));
                            }
                        }
                    }else{
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // On the backend host only no_active.php hides the overlay; other
                            // backend pages leave it to the progress-based hiding above.
                            if (Objects.equals(uri.getLastPathSegment(), "no_active.php")) {
                                layoutLoading.setVisibility(View.GONE);
                            }
                        }else {
                            if (uri.getLastPathSegment().equals("no_active.php")) {
                                layoutLoading.setVisibility(View.GONE);
                            }
                        }

                    }
                    }
                }

        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return false;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            // Removes any earlier child so that at most one popup view is attached at a time.
            observableWebView.removeAllViews();
            final WebView newView = new WebView(getApplicationContext());
            newView.setWebViewClient(new WebViewClient());
            newView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
            observableWebView.addView(newView);
            tutuphalaman = findViewById(R.id.tutuphalaman);
            tutuphalaman.setVisibility(View.VISIBLE);
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(newView);
            // Sending the message after setWebView completes the transport, so the popup's content
            // loads into newView.
            resultMsg.sendToTarget();
            newView.setWebViewClient(new WebViewClient() {
                // A live-chat URL in the popup removes the child and opens the in-app chat
                // instead. Any other URL loads inside the child, and returning true stops the
                // child from handling it a second time.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if ("secure.livechatinc.com".equals(Uri.parse(url).getHost())) {
                        observableWebView.removeView(newView);
                        tutuphalaman.setVisibility(View.GONE);
                        SharedPreferences prefs = getSharedPreferences("live_chat", MODE_PRIVATE);
                        String livechat_licence = prefs.getString("live_chat_license", "");
                        Intent intent = new Intent(BrowseActivity.this, ChatWindowActivity.class);
                        intent.putExtra("KEY_GROUP_ID", "0");
                        intent.putExtra("KEY_LICENCE_NUMBER", livechat_licence);
                        intent.putExtra("KEY_VISITOR_NAME", Username);
                        intent.putExtra("betcoin", "Android App");
                        startActivity(intent);
                    }else {
                        view.loadUrl(url);
                    }
                    return true;
                }
            });
            newView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onCloseWindow(WebView window) {
                    super.onCloseWindow(window);
                    if (newView !=null) {
                        observableWebView.removeView(newView);
                        tutuphalaman.setVisibility(View.GONE);
                    }
                }
            });
            // The close button asks for a yes/no choice; "Ya" removes the child and hides the
            // button.
            tutuphalaman.setOnClickListener(view12 -> {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(BrowseActivity.this);
                builder1.setMessage("Tutup Halaman Ini?");
                builder1.setCancelable(true);

                builder1.setPositiveButton(
                        "Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                observableWebView.removeView(newView);
                                tutuphalaman.setVisibility(View.GONE);
                            }
                        });

                builder1.setNegativeButton(
                        "Tidak",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                builder1.create().show();
            });
            return true;
        }
    }
    /**
     * Posts a JSON body {"id":..., "ref":...} to report_web.php from a worker thread. The first
     * argument is split on commas: for example, "6060,abc" gives id "6060" and ref "abc". Only
     * index 1 is used as ref, so a ref that itself contains a comma is cut short. IOExceptions are
     * swallowed, and the task returns "success" either way.
     */
    private class ReportWeb extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... params) {

            trigger(params[0]);

            return "success";
        }
        @Override
        public void onPostExecute(String feed) {
            super.onPostExecute(feed);
        }
        public Exception exception;
        private void trigger(String refid){
            try {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                JSONObject jsonValue = new JSONObject();

                String[] idAndRef = refid.split(",");
                String status = idAndRef[0];
                String ref = idAndRef[1];
                jsonValue.put("id", status);
                jsonValue.put("ref", ref);
                OkHttpClient client = new OkHttpClient();

                RequestBody body = RequestBody.create(mediaType,String.valueOf(jsonValue));
                Request request = new Request.Builder()
                        .url("https://api.backend.example/report_web.php")
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                // The response is closed without being read; only the request's side effect
                // matters.
                okhttp3.Response response = client.newCall(request).execute();
                response.close();
            } catch (IOException e) {
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Registered for "MESSAGING_ACTION", but onReceive does nothing with the broadcast.
     */
    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    /**
     * Fetches the login config with a synchronous GET on the worker thread; onCreate waits for it
     * through get(). It returns the body text, or null on an IOException. try-with-resources
     * closes the response in both cases.
     */
    public static class GetConfL extends AsyncTask<String, String, String> {
        public Exception exception;

        @Override
        public String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url("https://api.backend.example/auth/login_conf.php?id=60")
                    .get()
                    .addHeader("content-type", "text/xml")
                    .addHeader("cache-control", "no-cache")
                    .build();
            try (okhttp3.Response response = client.newCall(request).execute()) {
                // The body is returned whatever the HTTP status, so an error page is handed back
                // as config text, and JSON parsing then fails in onCreate.
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        public void onPostExecute(String feed) {
            super.onPostExecute(feed);
        }
    }

    /**
     * Strips JSON-array punctuation and splits on commas. For example, ["a.com","b.com"] loses ["
     * to give a.com","b.com"], then loses "] to give a.com","b.com, has "," turned into a comma to
     * give a.com,b.com, and splits into a.com and b.com.
     */
    public String[] formatArray(String array){
        return array.replace("{\"","").replace("\"}","").replace("[\"","").replace("\"]","").replace("[","").replace("]","").replace("\",\"",",").split(",");

    }
}
