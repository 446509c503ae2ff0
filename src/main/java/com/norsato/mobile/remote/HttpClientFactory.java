/*
 * Builds and caches one Apache HttpClient for an Android device, and adds signing headers to
 * requests. createClient sets timeouts, HTTP/1.1 with UTF-8 content, http and https schemes on
 * ports 80 and 443, a thread-safe pooled connection manager and the shared retry handler, then
 * takes a proxy from the preferred APN when Wi-Fi is off. setCredentials has to run before
 * signRequest, which builds its headers from the stored account and secret.
 */
package com.norsato.mobile.remote;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;

import app.cache.core.CodecUtil;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * HttpClient快速产生的工厂类，它提供了设定了代理和重调处理类的HttpClient类。
 */
public class HttpClientFactory {
    Context context;
    /**
     * Set only after a fully successful createClient; from then on every call returns it and its
     * timeout arguments are ignored.
     */
    DefaultHttpClient client = null;
    /**
     * Until setCredentials runs both are null, and the string concatenation in signRequest then
     * writes the text "null".
     */
    String account,secret;
    /**
     * Static, so the clients of every factory share one retry handler.
     */
    static HttpRequestRetryHandler retryHandler = new DefaultRetryHandler();
    public HttpClientFactory(Context context) {
        this.context =context;
    }
    public HttpClient createClient(int connectTimeout,int readTimeout) {
        if(this.client!=null) return this.client;//已经创建了。
        try {
            HttpParams params = new BasicHttpParams();
            // set timeout...
            HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
            HttpConnectionParams.setSoTimeout(params, readTimeout);

            // init schemeRegistry
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            //构建客户端
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            DefaultHttpClient client = new DefaultHttpClient(ccm, params);
            client.setHttpRequestRetryHandler(retryHandler);

            //使用代理
            HttpHost proxy = null;
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // The APN proxy is consulted only with Wi-Fi off; the host from its proxy column is
            // used with port 80, and a blank or missing value leaves a direct connection.
            if(!wifi.isWifiEnabled()) {
                Cursor c = null;
                try {
                    Uri uri = Uri.parse("content://telephony/carriers/preferapn");
                    c = context.getContentResolver().query(uri, null, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        String host = c.getString(c.getColumnIndex("proxy"));
                        if (host != null && host.trim().length() > 0) {
                            proxy = new HttpHost(host, 80);
                        }
                    }
                }catch (Exception x) {
                    //使用直连
                }finally{
                    // Any failure while reading the APN leaves proxy null, so requests go direct;
                    // the cursor is closed either way.
                    if(c!=null) c.close();
                }
            }
            // A null proxy is set explicitly, which makes the client connect directly.
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            
            this.client = client;
            return client;
        } catch (Exception e) {
            // The fallback client has library defaults only, with none of the timeouts, retry
            // handler or proxy above; this.client stays null, so the next call tries the full
            // setup again.
            CodecUtil.log.error(e.toString(), e);
            return new DefaultHttpClient(); //使用默认的client
        }
    }
    /**
     * Z-KEY is the current time in milliseconds as lowercase hex, a dash and the account; Z-SIGN
     * is CodecUtil.md5Utf8 of secret + Z-KEY + ct. Example: account "u1" at 255 ms gives Z-KEY
     * "ff-u1" and hashes secret + "ff-u1" + ct.
     */
    public void signRequest(HttpUriRequest req, String ct) {
        String ts = Long.toHexString(System.currentTimeMillis());
        String cl = ts+"-"+account;
        req.addHeader("Z-KEY",cl);
        req.addHeader("Accept-Encoding", "gzip, deflate");
        req.addHeader("Z-SIGN", CodecUtil.md5Utf8(secret+cl+ct));
        req.addHeader("Z-ACCOUNT",account);
    }
    public void setCredentials(String account,String secret) {
        this.account = account;
        this.secret = secret;
    }
}
