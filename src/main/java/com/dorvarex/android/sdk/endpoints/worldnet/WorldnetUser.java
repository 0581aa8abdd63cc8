/*
 * Logs a user in through a WebView created in code. authenticate asks the endpoint for a login
 * URL, and authenticateUser loads that URL. Once a page finishes loading, an injected script
 * submits the credentials. The outcome is read from a request to a custom URI scheme, which
 * arrives as a load error. All WebView work runs on the main looper after a 500 ms delay, and a
 * 15-second timer fails the login if nothing cancels it first. Results reach the
 * AuthenticationListener, while the token and expiry date are stored on the user. logout clears
 * the authenticated flag and expires the session at once.
 */
package com.dorvarex.android.sdk.endpoints.worldnet;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvarex.android.sdk.AuthenticationListener;
import com.dorvarex.android.sdk.CommonErrors;
import com.dorvarex.android.sdk.Logger;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.R;
import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.TaskWithReturnValueListener;
import com.dorvarex.android.sdk.Terminal;
import com.dorvarex.android.sdk.User;
import com.dorvarex.android.sdk.configuration.Configuration;
import com.dorvarex.android.sdk.util.FileUtils;
import com.dorvarex.android.sdk.util.TransactionUtility;

import org.json.JSONObject;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class WorldnetUser extends User
{
    /**
     * The session token; this class sets it only from the authenticationToken query parameter of a
     * successful callback URI.
     */
    protected String token;

    public WorldnetUser(String username, String password)
    {
        this.username = username;
        this.password = password;

        // An expiry at the epoch is already in the past, so a comparison with the current date
        // treats the session as expired until a login stores the server's date.
        this.authenticationExpiryDate = new Date(0);

        this.configuration = new Configuration();

        this.isAnonymous = false;
    }

    @Override
    public void authenticate(final AuthenticationListener listener)
    {
        // Anonymous users fail immediately, without any request to the endpoint.
        if (isAnonymous()) {
            listener.onAuthenticationFailed(CommonErrors.anonymousUserCannotBeAuthenticated);
        } else {
            // The app's package name is sent when fetching the login URL, and on success the
            // returned string is the page that authenticateUser loads.
            Terminal.getInstance().getEndpoint(WorldnetEndpoint.class).fetchUserAuthenticationToken(SDKManager.getAppContext().getPackageName(), new TaskWithReturnValueListener<String>() {
                @Override
                public void onTaskComplete(String taskReturnValue) {
                    authenticateUser(username, password, taskReturnValue, listener);
                }

                @Override
                public void onTaskFailed(MeaningfulError error) {
                    listener.onAuthenticationFailed(error);
                }
            });
        }
    }

    private void authenticateUser(final String username, final String password, final String shinyNewToken, final AuthenticationListener listener)
    {
        Logger.traceMethodCall();
        // The username and password replace the quoted placeholders as JSON-quoted string
        // literals, so quotes or backslashes in them cannot break the script's syntax.
        final String loginScript = FileUtils.readAllText(R.raw.worldnet_login).replace("'#USER#'", JSONObject.quote(username)).replace("'#PASS#'", JSONObject.quote(password));

        //sleep a bit before authorizing
        Handler handler = new Handler(Looper.getMainLooper());
        // The 500 ms delay also moves the rest of the flow onto the main thread, where the WebView
        // is created and used.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                final Timer timeoutHandler = new Timer();

                // The current activity is preferred as the WebView's context, with the application
                // context as the fallback. The timeout path later checks this context to choose
                // how to get back onto the UI thread.
                final Context ctx;
                if(SDKManager.currentActivity != null){
                    ctx = SDKManager.currentActivity;
                }
                else{
                    ctx = SDKManager.getAppContext();
                }

                final WebView webView = new WebView(ctx);

                webView.setWebChromeClient(new WebChromeClient());
                // This client is replaced by the one set below, so only the later client receives
                // callbacks.
                webView.setWebViewClient(new WebViewClient());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);

                // Third-party cookies are accepted for this WebView only.
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);

                        Logger.logError("onReceivedError during token authentication " + error.getDescription());
                        timeoutHandler.cancel();

                        Uri uri = request.getUrl();
                        if (uri.getScheme().startsWith("paydeo")) {
                            String token = uri.getQueryParameter("authenticationToken");
                            String dateStr = uri.getQueryParameter("validUntil");
                            String message = uri.getQueryParameter("message");
                            boolean isError = uri.getBooleanQueryParameter("isError", false);

                            if (isError)
                                listener.onAuthenticationFailed(new MeaningfulError(message));
                            else {
                                WorldnetUser.this.token = token;
                                // A token is accepted only if its parsed validUntil date is after
                                // now. For example, a date one hour ahead authenticates the user,
                                // but a date already passed is reported as an invalid token.
                                authenticationExpiryDate = TransactionUtility.stringDateToDateObject(dateStr);
                                if (authenticationExpiryDate.after(new Date())) {
                                    setAuthenticated(true);
                                    listener.onAuthenticationComplete();
                                }
                                else {
                                    Logger.wtf("Worldnet", "Bad!  Server gave us an invalid token.");
                                    listener.onAuthenticationFailed(new MeaningfulError("Worldnet Token Invalid"));
                                }
                            }
                        } else {
                            Logger.logError("Unexpected SDKManager Token return: " + request.getUrl().toString());
                            listener.onAuthenticationFailed(new MeaningfulError("Unexpected result from authentication service."));
                        }
                        destroyLater(view);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Logger.logError("onPageFinished");
                        super.onPageFinished(view, url);

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            view.evaluateJavascript(loginScript, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    Logger.trace("evaluateJavascript.onReceiveValue: " + value);

                                    if(TextUtils.isEmpty(value))
                                        Logger.logError("Worldnet Login Script Failed with null return");
                                    else {
                                        if (value.equals("1") || value.equals("2")) {
                                            Logger.trace("Invalid Password");
                                            timeoutHandler.cancel();
                                            listener.onAuthenticationFailed(new MeaningfulError(SDKManager.getAppResources().getString(R.string.error_invalid_password)));
                                            destroyLater(webView);
                                        }
                                    }
                                }
                            });
                        }
                        else {
                            Logger.logError("Deprecated use of login script for old version");
                            view.loadUrl(loginScript);
                        }
                    }
                });

                // The timeout is scheduled only after the load starts, so the 15 seconds count
                // from here.
                webView.loadUrl(shinyNewToken);

                // After 15 seconds (1000 * 15 ms) without a cancel, the timer thread hands the
                // failure to the UI thread. It goes through the activity when the context is one,
                // and through the main looper otherwise. There the load is stopped, a timeout
                // failure is reported and the WebView is destroyed. Cancelling the Timer inside
                // its own task stops any further runs and ends its thread.
                timeoutHandler.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Logger.logError("Timeout Attempting User Login");
                        timeoutHandler.cancel();

                        Runnable timedOut = new Runnable() {
                            @Override
                            public void run() {
                                webView.stopLoading();
                                listener.onAuthenticationFailed(new MeaningfulError(ctx.getString(R.string.timeout)));
                                webView.destroy();
                            }
                        };
                        if(ctx instanceof Activity)
                        {
                            ((Activity)ctx).runOnUiThread(timedOut);
                        }
                        else
                        {
                            new Handler(Looper.getMainLooper()).post(timedOut);
                        }
                    }
                }, 1000 * 15);

            }
        }, 500);
    }


    /**
     * Destruction is posted to the main looper instead of done at once, so it runs after the
     * current WebView callback has returned.
     */
    private static void destroyLater(final WebView webView)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.destroy();
            }
        });
    }

    @Override
    public void logout()
    {
        // Logout sets the expiry to the current moment so that the session counts as ended, then
        // asks the terminal to save its state.
        setAuthenticated(false);

        this.authenticationExpiryDate = new Date();
        Terminal.getInstance().saveState();
    }



}
