/*
 * Fallback ResponseHandler that RemoteClient starts with: it never answers from cache, passes
 * received responses through unchanged, and turns every exception into a logged error Response
 * carrying the exception text.
 */
package com.norsato.mobile.remote;

import java.net.SocketException;
import java.net.UnknownHostException;

import app.cache.core.CodecUtil;

import org.apache.http.NoHttpResponseException;

final class DefaultResponseHandler implements ResponseHandler {
    @Override
    public Response onError(Exception e,Request request) {
        CodecUtil.log.error(e.toString(),e);
        // Socket failures, unknown hosts and missing responses get -61440; any other exception
        // gets -57344, the status RemoteClient also uses when a handler returns null.
        if((e instanceof SocketException) || (e instanceof UnknownHostException) || (e instanceof NoHttpResponseException)) {
            return new Response(request.id,-61440,e.toString());
        }
        return new Response(request.id,-57344,e.toString());
    }

    @Override
    public Response lookupCached(Request request) {
        return null;
    }

    @Override
    public Response afterReceive(Response response, Request request) {
        return response;
    }
}
