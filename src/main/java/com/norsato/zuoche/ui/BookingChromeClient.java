/*
 * Plain WebChromeClient whose constructor accepts a BookingWebActivity but does not keep it.
 */
package com.norsato.zuoche.ui;

import android.webkit.WebChromeClient;

class BookingChromeClient extends WebChromeClient {

    BookingChromeClient(BookingWebActivity bookingWebActivity) {
        super();
    }

}
