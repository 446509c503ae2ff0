/*
 * Implements the ad service against a DataSource. Banners come through the data source's remote
 * client and are cached in a SQLite-backed repository. Recommended apps and ad images are fetched
 * by plain HTTP POSTs to a server URL that is itself requested from the remote client the first
 * time it is needed. The DataSource constructor builds the inner AdImageLoader, which registers
 * the Banner and Coupon accessors, and getBanner reads through it. serverUrl, the recommended-app
 * list and its load time are instance state reused across calls.
 */
package com.norsato.ad.remote;

import app.cache.core.CodecUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norsato.DataSource;
import com.norsato.ad.Banner;
import com.norsato.ad.Coupon;
import com.norsato.ad.RecmdApp;
import com.norsato.ad.image.ImageLoader;
import com.norsato.mobile.remote.Param;
import com.norsato.mobile.remote.Response;
import app.value.AccessorRegistry;
import app.value.ResolverFactory;
import com.norsato.mobile.persistence.SqliteStore;
import com.norsato.mobile.remote.HttpClientFactory;
import common.logging.Logger;
import common.logging.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdService implements com.norsato.ad.AdService {

	private static Logger logger = LoggerFactory.getLogger(AdService.class);
	private String serverUrl;
	DataSource dataSource;

	/**
	 * Created by the DataSource constructor; its bannerPersister is the local banner cache that
	 * getBanner reads.
	 */
	AdImageLoader imageLoader;

	public AdService(DataSource ds) {
		this.dataSource = ds;
		imageLoader=new AdImageLoader();
	}

	/**
	 * Leaves dataSource and imageLoader unset; every other method here needs the DataSource
	 * constructor.
	 */
	public AdService() {}
	
	/**
	 * 取广告
	 * @param place scope for Advertisement to display
	 * @return Advertisement for display, could be null if that is no advertisement available at this spot.
	 */
	public final Banner getBanner(int place) {
		
		// Reads the cached banner for this place, keyed by the place number as a string, before
		// asking the server, so the old copy is available both as a fallback and for image
		// cleanup.
		Banner litterAd = (Banner)imageLoader.bannerPersister.get(String.valueOf(place));

		Response resp = this.dataSource.getRemoteClient().invoke("getBanner", Param.of("place", place), Param.UNNOTIFY);
		Banner ad = null; 
		// Three cases follow. A success with a banner replaces the cache. A success with no banner
		// sets the cached banner's end time to the epoch. A failure keeps the cached banner only
		// while its end time is still in the future.
		if (resp.isSuccess()) {
			if(resp.result!=null){
				//拿到广告
				ad =  (Banner)resp.result;
				// touchTimestamp records the fetch time and flushes changes before flush writes
				// the record.
				ad.touchTimestamp();
				ad.flush(); // 写库
			}
			else if (litterAd != null) {
				// The epoch makes the end-time check in the failure branch treat this banner as
				// expired from now on; setEndTime also persists the change.
				litterAd.setEndTime(new Date(0L)); // 作废
				litterAd.flush();
			}
		}
		else {
			// not change
			if (litterAd != null && litterAd.getEndTime().getTime() > System.currentTimeMillis()) {
				ad = litterAd;
			}
		}
	
		if (ad!=null) {
			// Downloads the image named by the banner; remote key and remote id are the same
			// value, since Banner returns remoteId for both.
			this.dataSource.getRemoteClient().download(ad.getRemoteKey(), ad.getRemoteId(), true);

			// old image 作废
			if(litterAd!=null&&!ad.getRemoteId().equals(litterAd.getRemoteId())){
				this.dataSource.getRequestFactory().remove(litterAd.getRemoteId());
			}
		}
		// Returns null when the call failed and no unexpired cached banner exists, or when the
		// server succeeded without a banner.
		return ad;
	}

	/**
	 * Asks the remote client for the ad link and returns null on failure, which makes the callers
	 * give up for this call.
	 */
	private String fetchServerUrl() {
        Response response=this.dataSource.getRemoteClient().invoke("getAdvLink");

        if (response.isSuccess()) {
            // Paths are appended directly to this result, with no separator added.
            return (String)response.result;
        }
        return null;
	}

    /**
     * Cached recommended-app list and the time it was last fetched; only getRecommendApps sets
     * them.
     */
    private List recommendApps;
    private long loadTime;
    public final List getRecommendApps(Context ds) {
        // Refetches when there is no list, when the list is empty, or when 86400000 ms (24 hours)
        // have passed since loadTime. For example, a list loaded 23 hours ago is returned as is.
        // An empty result from a failed fetch is cached, but because it is empty it triggers a new
        // fetch on the next call.
        if (null == recommendApps||recommendApps.isEmpty()||System.currentTimeMillis()-loadTime>=86400000) {
            // fetch
            String fetchUrl = this.serverUrl;
            // A null or empty serverUrl is requested again on every call until the server returns
            // one. A null answer makes this method return null and leaves the cached list
            // untouched.
            if (CodecUtil.isNullOrEmpty(fetchUrl)) {
                // 可能临时不存在
                this.serverUrl = fetchUrl = fetchServerUrl();
                if (CodecUtil.isNullOrEmpty(fetchUrl)) {
                    return null;
                }
            }

            HttpPost httpPost = new HttpPost(new StringBuilder(fetchUrl
                    ).append("promo/xianquanrecommendapp.jspx")
                    .toString());

            ArrayList<NameValuePair> nvpl = new ArrayList<NameValuePair>();
            // Sends position 304 and sys 1 as form fields; 304 is also RecmdApp's starting
            // position.
            nvpl.add(new BasicNameValuePair("position", String.valueOf(304)));
            nvpl.add(new BasicNameValuePair("sys", String.valueOf(1)));
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nvpl, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e) {
            }

            // fetchList does not throw: failures give an empty list, which the staleness check
            // above retries on the next call.
            recommendApps = fetchList(ds, httpPost);
            // loadTime is set even when the fetch failed.
            loadTime=System.currentTimeMillis();
        }

        return recommendApps;
    }

    /**
     * Executes the request on a new client and reads the whole body as UTF-8 text. It passes that
     * text, or null when there is no entity, to parseApps. Any exception on the way becomes an
     * empty list.
     */
    private List fetchList(Context ds, HttpUriRequest getMethod) {

        HttpResponse httpResponse;
        String result;
        try {
            HttpClient httpClient = new HttpClientFactory(ds).createClient(10000, 20000);

            httpResponse = httpClient.execute(getMethod);
            httpResponse.getStatusLine().getStatusCode();

            HttpEntity entity = httpResponse.getEntity();
            if (null != entity) {
                InputStream in = entity.getContent();
                byte[] buff = new byte[4096];
                ByteArrayOutputStream byteBuff = new ByteArrayOutputStream();
                // Copies the stream until read returns -1 at end of stream; each write uses only
                // the count of bytes actually read into the 4096-byte buffer.
                int count = in.read(buff);
                while (-1 != count) {
                    byteBuff.write(buff, 0, count);
                    count = in.read(buff);
                }
                result = new String(byteBuff.toByteArray(), "utf-8");
            } else {
                result = null;
            }

            return parseApps(result);
        } catch (Exception e) {
            // Collections.emptyList is immutable; getRecommendApps caches it and refetches next
            // time because it is empty.
            return Collections.emptyList();
        }

    }

    /**
     * Expects an object whose rs is "succ" and whose list array holds entries with id, name, url,
     * versions, summary, systemmark and appmark. Any other rs gives an empty list. A missing key
     * or bad value ends the loop through the inner catch, and apps parsed before that entry are
     * still returned. Text that is not valid JSON is logged and gives an empty list.
     */
    private List parseApps(String response) {
        List apps = new ArrayList(10);
        try {
            JSONObject jsonObject = new JSONObject(response);
            try {
                if ("succ".equals(jsonObject.getString("rs"))) {
                    JSONArray recmdAppArray = jsonObject.getJSONArray("list");

                    if (null != recmdAppArray && recmdAppArray.length() > 0) {
                        for (int i = 0; i < recmdAppArray.length(); i++) {

                            JSONObject recmdJson = recmdAppArray.getJSONObject(i);
                            String appId = recmdJson.getString("id");
                            String appName = recmdJson.getString("name");
                            String appLogo = recmdJson.getString("url");
                            String versions = recmdJson.getString("versions");
                            String summary = recmdJson.getString("summary");
                            int systemMark = recmdJson.getInt("systemmark");
                            String appMark = recmdJson.getString("appmark");
                            // An entry whose appmark matches this class name, in any letter case,
                            // is left out of the list.
                            if("com.norsato.ui.WelcomeActivity".equalsIgnoreCase(appMark)){
                                continue;
                            }
                            // Each app shares this service's imageLoader and uses the JSON id as
                            // both object id and app id.
                            RecmdApp recmdApp = new RecmdApp(imageLoader, appId);
                            recmdApp.setName(appName);
                            recmdApp.setUrl(appLogo);
                            recmdApp.summary=summary;
                            recmdApp.setVersions(versions);
                            recmdApp.setSystemMark(systemMark);
                            recmdApp.setAppMark(appMark);
                            apps.add(recmdApp);
                        }
                    }
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
        } catch (JSONException e) {
            logger.error(e.getMessage());
        }

        return apps;
    }

    /**
     * Resolves the server URL the same way getRecommendApps does, then POSTs the image id to the
     * picture endpoint and saves the response under that id. It then reads the bitmap back from
     * the request factory. The download's result is ignored, so a failed download still returns
     * whatever the request factory yields for that id.
     */
    public final Bitmap loadBitmap(Context ds, String imageId) {

        String fetchUrl = this.serverUrl;
        if (CodecUtil.isNullOrEmpty(fetchUrl)) {

            // 可能临时不存在
            this.serverUrl = fetchUrl = fetchServerUrl();
            if (CodecUtil.isNullOrEmpty(fetchUrl)) {
                return null;
            }
        }

        HttpPost getMethod = new HttpPost(new StringBuilder(fetchUrl
          ).append("promo/advertpic_aj.jspx")
          .toString());

        ArrayList<NameValuePair> nvpl = new ArrayList<NameValuePair>();
        // String.valueOf turns a null imageId into the text "null" rather than failing.
        nvpl.add(new BasicNameValuePair("id", String.valueOf(imageId)));
        try {
            getMethod.setEntity(new UrlEncodedFormEntity(nvpl, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
        }

        downloadImage(ds, getMethod, imageId);
        return this.dataSource.getRequestFactory().getBitmap(imageId, (BitmapFactory.Options) null);

    }

    /**
     * Returns true only when a response body was handed to saveStream under localPath, which
     * callers pass as the image id. A missing entity, an empty body or any exception gives false.
     */
    private boolean downloadImage(Context ds, HttpUriRequest getMethod, String localPath) {

        try {
            HttpClient httpClient = new HttpClientFactory(ds).createClient(10000, 20000);

            HttpResponse httpResponse = httpClient.execute(getMethod);

            HttpEntity entity = httpResponse.getEntity();
            if (null != entity) {
                InputStream in = entity.getContent();
                BufferedInputStream bi = new BufferedInputStream(in);

                // 检查
                if (bi.markSupported()) { // 可以恢复

                    // Peeks one byte and rewinds. An empty body throws NoHttpResponseException,
                    // which the catch below turns into false before saveStream is reached.
                    // BufferedInputStream supports mark, so this check runs on every call.
                    bi.mark(1);
                    int bit = bi.read();
                    if (bit < 0) {
                        throw new NoHttpResponseException("无响应结果");
                    }
                    bi.reset();
                }

                Header[] contentHeaders = httpResponse.getHeaders("Content-Encoding");
                boolean gzipped = false;
                // Any Content-Encoding value containing gzip in any letter case, such as "GZIP" or
                // "x-gzip", turns decoding on; the first match ends the scan.
                if (null != contentHeaders && contentHeaders.length > 0) {
                    for (Header h : contentHeaders) {
                        String ce = h.getValue();
                        if (!CodecUtil.isNullOrEmpty(ce)) {
                            if (ce.toLowerCase().indexOf("gzip") >= 0) {
                                gzipped = true;
                                break;
                            }
                        }
                    }
                }

                InputStream inputStream = bi;
                if (gzipped) {
                    inputStream = new GZIPInputStream(bi);
                }
                // The gzip layer is removed before saveStream, so the stored bytes are the decoded
                // body.
                InputStream buffered = new BufferedInputStream(inputStream);
                this.dataSource.getRequestFactory().saveStream(localPath, buffered);

            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * The ImageLoader handed to every Banner, Coupon and RecmdApp this service builds. Creating it
     * registers the Banner and Coupon accessors with the data source, so it must be built after
     * dataSource is assigned, as the DataSource constructor does.
     */
    final class AdImageLoader implements ImageLoader {

    	/**
    	 * Outer service reference; both accessors reach adService.imageLoader through it.
    	 */
    	final AdService adService = AdService.this;
    	final SqliteStore bannerPersister;
    	private SqliteStore couponPersister;
        AdImageLoader() {
			bannerPersister = dataSource.registerRepository(Banner.class, new BannerAccessor(this));
			couponPersister = dataSource.registerRepository(Coupon.class, new CouponAccessor(this));

			AccessorRegistry registry = dataSource.getRepositoryManager().getAccessorRegistry();
			// Looks up the accessor just registered for Banner and also binds it to the name
			// "Banner".
			registry.registerName(registry.find(Banner.class), "Banner");
        }

		public final ResolverFactory findHandler(Class type) {
			// Lets persistent objects find the repository for their type through this loader.
			return dataSource.getRepository(type);
		}

		public final Bitmap loadBitmap(String imageId) {
	        // Reads only what the request factory already holds and starts no download, unlike the
	        // outer loadBitmap.
	        return adService.dataSource.getRequestFactory().getBitmap(imageId, (BitmapFactory.Options) null);
		}
    }
}
