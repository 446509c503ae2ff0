/*
 * Routes navigation inside BookingWebActivity's WebView. shouldOverrideUrlLoading handles every
 * URL itself: tel: links open an external view, and the back, return and pay URLs drive the
 * activity's flags loginDone, pendingBack and payInProgress. Any other URL is added to the
 * activity's history and loaded with the app component's parameters. onPageStarted finishes the
 * activity with RESULT_OK on the finish URL, and onReceivedError closes it after a toast for five
 * connection or URL error codes.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norsato.zuoche.fqa.FqaConstants;

class BookingWebViewClient extends WebViewClient {

    final BookingWebActivity bookingActivity;

    BookingWebViewClient(BookingWebActivity activity) {
        super();
        bookingActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // tel: links go to the system as an ACTION_VIEW intent, and returning true stops the
        // WebView from loading them.
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            bookingActivity.startActivity(intent);
            return true;
        }
        // The back marker URL is never loaded; the WebView steps back one entry instead.
        if (url.contains(FqaConstants.BACK_URL)) {
            bookingActivity.webView.goBack();
            return true;
        }
        // The return URL's parameters are stored. After a login the view steps back once. While
        // pendingBack stays set, checkLogin is not called again, however often this URL repeats.
        if (url.contains(FqaConstants.RETURN_URL)) {
            bookingActivity.remoteParams = bookingActivity.parseParams(url);
            // loginDone is cleared before goBack, so a repeated return URL does not step back
            // again until the flag is set once more.
            if (bookingActivity.loginDone) {
                bookingActivity.loginDone = false;
                bookingActivity.webView.goBack();
            }
            if (!bookingActivity.pendingBack) {
                bookingActivity.pendingBack = true;
                BookingWebActivity.checkLogin(bookingActivity);
            }
            return true;
        }
        if (url.contains(FqaConstants.PAY_URL)) {
            // A pay URL that arrives while payInProgress is set is dropped, so startPay runs at
            // most once until the flag is reset.
            if (bookingActivity.payInProgress) {
                return true;
            }
            bookingActivity.payInProgress = true;
            // The pay page is loaded in the WebView and also passed to startPay.
            bookingActivity.webView.loadUrl(url, bookingActivity.appComponent.getParams());
            BookingWebActivity.startPay(bookingActivity, url);
            return true;
        }
        // Every other URL is recorded in history before loading; because true is returned, the
        // WebView never navigates on its own.
        bookingActivity.history.add(url);
        bookingActivity.webView.loadUrl(url, bookingActivity.appComponent.getParams());
        return true;
    }

    /**
     * Left empty, so nothing happens when the WebView updates its visited history.
     */
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean reload) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The activity receives the page title each time a page finishes, before the
        // refreshPending checks run.
        bookingActivity.loadPage(view.getTitle());
        // While refreshPending is set, finished return and pay pages skip the trailing super call.
        if (url.contains(FqaConstants.RETURN_URL) && bookingActivity.refreshPending) {
            return;
        }
        if (url.contains(FqaConstants.PAY_URL) && bookingActivity.refreshPending) {
            return;
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap icon) {
        // The finish URL ends the activity with RESULT_OK and returns without calling super.
        if (url.contains(FqaConstants.FINISH_URL)) {
            bookingActivity.setResult(Activity.RESULT_OK);
            bookingActivity.finish();
            bookingActivity.exitAnimation();

            return;
        }
        if (url.contains(FqaConstants.BACK_URL)) {
            return;
        }
        super.onPageStarted(view, url, icon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only these five error codes close the activity; any other error only reaches super.
        if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_BAD_URL || errorCode == ERROR_UNSUPPORTED_SCHEME ||
                errorCode == ERROR_FILE) {
            // A host lookup failure gets a network toast and the other four codes a general error
            // toast; both then close the activity the same way.
            if (errorCode == ERROR_HOST_LOOKUP) {
                bookingActivity.showToast("哎呀亲，网络好像不能用喔，请检查..");
                bookingActivity.exitAnimation();
                bookingActivity.finish();
            } else {
                bookingActivity.showToast("哎呀亲，遇到未知错误了，我们正在检查..");
                bookingActivity.exitAnimation();
                bookingActivity.finish();

            }
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

}
