/*
 * Shows the current user's payment page and then checks with the server whether the account has
 * become activated. The page loads pay_url in a WebView and keeps every link inside it, with an
 * overlay covering each load. The menu either refreshes the user info ("done") or reopens pay_url
 * in an external browser, and returning from that browser also triggers a refresh. After a
 * refresh, an activated account goes to HomeActivity. Otherwise hasTriedExternalBrowser picks the
 * next alert: offer the external browser the first time, and offer to cancel after that.
 */
package com.ralmezo.app.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.syrinor.app.R;
import com.ralmezo.app.App;
import com.ralmezo.app.models.APIResponses;
import com.ralmezo.app.models.RetrofitCallback;
import com.wang.avi.AVLoadingIndicatorView;

public class MakePaymentActivity extends AppCompatActivity {
    AVLoadingIndicatorView progressIndicator;
    View progressBackground;
    private String pay_url;
    /**
     * Set once pay_url has been handed to an outside browser and never reset. refreshUserInfo
     * reads it to choose between the two alerts.
     */
    private boolean hasTriedExternalBrowser = false;
    /**
     * Request code that onActivityResult uses to recognise a return from the external browser.
     */
    private static final int OPEN_EXTERNAL_BROWSER = 5;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_payment);

        progressIndicator = findViewById(R.id.progress);
        progressBackground = findViewById(R.id.progressBackground);
        // Without a user the activity finishes before any page loads, so pay_url stays null.
        if (App.getCurrentUser() == null) {
            Toast.makeText(this, "Please Login to continue", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            WebView browser = findViewById(R.id.payWebView);
            // Script, scripted window opening and multiple windows are enabled so the payment page
            // can run its own scripts and popups.
            browser.getSettings().setJavaScriptEnabled(true);
            browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            browser.getSettings().setSupportMultipleWindows(true);
            browser.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    indicateProgress();
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // onPageFinished runs on the UI thread, so this Handler posts there, and the
                    // overlay stays up 1500 ms after the page finishes before hideProgress runs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                }
                            });
                        }
                    }, 1500);
                }
            });
            pay_url = App.getCurrentUser().getPay_url();
            browser.loadUrl(pay_url);
        }
    }

    private void indicateProgress() {
        // Looks the overlay up by id, which finds the same view held in progressBackground.
        findViewById(R.id.progressBackground).setVisibility(View.VISIBLE);
        progressIndicator.show();
    }

    private void hideProgress() {
        progressIndicator.hide();
        progressBackground.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.payment_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true; only items other than the two menu entries fall through to super for the
        // real answer.
        boolean handled = true;
        if (item.getItemId() == R.id.menuDone) {
            refreshUserInfo();
        } else if (item.getItemId() == R.id.menuBrowser) {
            tryExternalBrowser();
        } else handled = super.onOptionsItemSelected(item);
        return handled;
    }

    private void tryExternalBrowser() {
        hasTriedExternalBrowser = true;
        Uri uri = Uri.parse(pay_url);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting the browser for a result means that coming back to this activity triggers
        // onActivityResult with OPEN_EXTERNAL_BROWSER.
        startActivityForResult(browserIntent, OPEN_EXTERNAL_BROWSER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not checked; any return carrying this request code leads to a
        // refresh.
        if (requestCode == OPEN_EXTERNAL_BROWSER) {
            refreshUserInfo();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void activated() {
        Intent intent = new Intent(this, HomeActivity.class);
        // Clears the task so that Back from HomeActivity cannot return to the payment page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Asks the server for the user's current state, replaces App's current user, and stores the
     * token from the response before deciding where to go next. A null response leaves the page as
     * it is and only hides the overlay.
     */
    private void refreshUserInfo() {
        progressBackground.setVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.VISIBLE);
        App.getWellAPI().getUserInfo().enqueue(new RetrofitCallback<APIResponses.UserInfoAPIResponse>(this) {

            @Override
            public void complete(@Nullable APIResponses.UserInfoAPIResponse response) {
                if (response != null) {
                    App.setCurrentUser(response.getData());
                    App.getCurrentUser().setToken(response.getToken(), MakePaymentActivity.this);
                    if (App.getCurrentUser().isActivated()) {
                        activated();
                    } else {
                        // Unactivated after the refresh: the first time, the user is offered the
                        // external browser; once that has been tried, they are offered to cancel
                        // instead.
                        if (hasTriedExternalBrowser) {
                            cancelPaymentAlert();
                        } else {
                            alertTryExternalBrowser();
                        }
                    }
                }
                progressIndicator.setVisibility(View.GONE);
                progressBackground.setVisibility(View.GONE);
            }
        });
    }

    /**
     * "Try another way" reopens pay_url outside the app and so sets hasTriedExternalBrowser;
     * "Later" closes the activity.
     */
    private void alertTryExternalBrowser() {
        new AlertDialog.Builder(this)
                .setTitle("Payment not completed")
                .setMessage("Your payment was not completed. You can try another way to pay or re-attempt to pay when you next Login.")
                .setPositiveButton("Try another way", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tryExternalBrowser();
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Yes closes the activity; No only dismisses the dialog and leaves the payment page open.
     */
    private void cancelPaymentAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Cancel Payment?")
                .setMessage("Your payment has not been completed but you can always re-attempt to pay when you next Login.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
