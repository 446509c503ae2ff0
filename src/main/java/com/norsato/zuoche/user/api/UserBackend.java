/*
 * Operations a ZuocheUser hands to its provider: fetching the profile, and downloading, uploading
 * and caching avatar images.
 */
package com.norsato.zuoche.user.api;

import android.graphics.Bitmap;

import com.norsato.tern.ext.HandlerLookup;
import com.norsato.zuoche.user.ZuocheUser;

public interface UserBackend extends HandlerLookup {
    ZuocheUser fetchUserInfo();

    Bitmap fetchIconBitmap(String urlIcon);

    boolean uploadIcon(byte[] iconData);
    void cacheIcon(String userId, byte[] iconData);

}
