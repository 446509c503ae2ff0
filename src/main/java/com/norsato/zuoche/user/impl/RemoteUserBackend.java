/*
 * Implements the user backend over the app's remote service, plain URL downloads and the app
 * cache. Its constructor registers UserSerializer as the entity mapper for ZuocheUser and names
 * the accessor, and findHandler later returns mappers through the same app. Every method reads the
 * app through the owning UserManager.
 */
package com.norsato.zuoche.user.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.value.AccessorRegistry;
import app.value.ResolverFactory;

import com.norsato.mobile.remote.Option;
import com.norsato.mobile.remote.Response;
import com.norsato.zuoche.user.ZuocheUser;
import com.norsato.zuoche.user.api.UserBackend;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class RemoteUserBackend implements UserBackend {

    final UserManager manager;

    RemoteUserBackend(UserManager manager) {
        this.manager = manager;
        // Registration runs inside the constructor, so the ZuocheUser mapper exists as soon as
        // UserManager creates this backend.
        manager.app.createEntityMapper(ZuocheUser.class, new UserSerializer(manager));
        final AccessorRegistry reg = manager.app.getObjectStore().getAccessorRegistry();
        reg.registerName(reg.find(ZuocheUser.class), "ZuocheUser");
    }

    @Override
    public ZuocheUser fetchUserInfo() {

        // Sent with Option.UNNOTIFY. On success the result is cast to ZuocheUser, stamped through
        // markUpdated and flushed. Any failed response gives null.
        Response resp = manager.app.getRemoteService().invoke("updateUserInfo", Option.UNNOTIFY);
        if (resp.isSuccess()) {
            ZuocheUser u =  (ZuocheUser)resp.getResult();
            u.markUpdated();
            u.flush();
            return u;
        }
        return null;
    }

    @Override
    public Bitmap fetchIconBitmap(String urlIcon) {
        // Any exception, including a malformed or null URL or an I/O error, returns null.
        // decodeStream also returns null for data it cannot decode. The stream is closed in
        // finally, even when decoding throws.
        try {
            URL url = new URL(urlIcon);
            URLConnection connection = url.openConnection();
            connection.connect();
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e){
            return null;
        }
    }

    @Override
    public boolean uploadIcon(byte[] iconData) {
        // The bytes go as the "image" option; the result is just the response's success flag.
        Response response = manager.app.getRemoteService().invoke("upLoadUserIcon", new Option("image", iconData));
        if (response.isSuccess()) return true;
        return false;
    }

    @Override
    public void cacheIcon(String userId, byte[] iconData){
        // The same bytes are written twice, under the user id and under "thumbnail" plus the id.
        // An IOException is only printed, and if the first write fails the second is skipped.
        try {
            manager.app.getCache().replaceFileAtomically(userId, iconData);
            final String thumbName = "thumbnail" + userId;
            manager.app.getCache().replaceFileAtomically(thumbName, iconData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ResolverFactory findHandler(Class type) {
        return manager.app.getMapper(type);
    }
}
