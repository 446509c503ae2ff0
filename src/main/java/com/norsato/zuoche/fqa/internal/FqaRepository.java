/*
 * Entry point for help and booking data. The constructor wires up a FqaRegistrar that registers
 * all mappers, and the fetch methods call named remote operations. findOrCreateBooking and
 * queryBookingsByMark work on stored BookingModel rows, while loadOrdersByType posts to the
 * booking site and turns the JSON reply into OrderSummary objects. Failures are reported
 * differently: the remote fetches return null, while the order load returns an empty list.
 */
package com.norsato.zuoche.fqa.internal;

import com.norsato.tern.ext.AbstractPagedIterator;
import app.value.PagedIterator;
import app.value.QualifiedName;
import app.value.ResolverFactory;
import app.cache.core.CodecUtil;

import com.norsato.mobile.persistence.CursorList;
import com.norsato.mobile.persistence.SqliteTable;
import com.norsato.mobile.remote.HttpClientFactory;
import com.norsato.mobile.remote.Option;
import com.norsato.mobile.remote.Response;
import com.norsato.zuoche.AppDataManager;
import com.norsato.zuoche.booking.vo.BookingModel;
import com.norsato.zuoche.booking.vo.OrderSummary;
import com.norsato.zuoche.fqa.FqaConstants;
import com.norsato.zuoche.fqa.FqaMarker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FqaRepository implements FqaMarker {

    AppDataManager services;
    FqaRegistrar registrar;

    public FqaRepository(AppDataManager Services) {
        // Must come before the registrar is created, because FqaRegistrar's constructor reads
        // services to register the mappers.
        this.services = Services;
        this.registrar = new FqaRegistrar(this);
    }

    /**
     * 获取问题分类
     */
    public List fetchCategories() {
        Option[] opts = new Option[0];
        Response response = services.getRemoteService().invoke("loadFqaCategotys", opts);
        // The result is cast to List without a check, so a non-list result throws
        // ClassCastException; on failure the caller gets null rather than an empty list.
        if (response.isSuccess()) {
            return (List) response.getResult();
        }
        return null;
    }

    /**
     * 常见问题列表
     */
    public List fetchCommonFqas() {
        Option[] opts = new Option[0];
        Response response = services.getRemoteService().invoke("loadCommFqaList", opts);
        if (response.isSuccess()) {
            return (List) response.getResult();
        }
        return null;
    }

    public BookingModel findOrCreateBooking(String masterId, boolean isMobile) {
        // The master id passes through CodecUtil.toUnicodeHex before it becomes the key, and on a
        // miss the new model reuses qname.getId(), so it carries that same converted key.
        QualifiedName qname = QualifiedName.createForClass(CodecUtil.toUnicodeHex(masterId), BookingModel.class);
        ResolverFactory mapper = services.getMapper(BookingModel.class);
        BookingModel bookingModel = (BookingModel) mapper.resolve(qname);
        // The isMobile flag only matters here; a record that is found keeps its stored mark.
        if (null == bookingModel) {
            bookingModel = new BookingModel(registrar, qname.getId(), isMobile);
        }
        return bookingModel;
    }

    /**
     * 根据问题分类获取问题
     */
    public List fetchFqasByCategory(String categoryKey) {
        Option opt;
        opt = new Option("id", categoryKey);

        Option[] opts = new Option[]{opt};
        Response response = services.getRemoteService().invoke("categoryFqaList", opts);
        if (response.isSuccess()) {
            return (List) response.getResult();
        }
        return null;
    }

    public List loadOrdersByType(String type) {
        HttpPost request = new HttpPost(services.getSiteUrl() + FqaConstants.ORDER_LIST_PATH);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", type));
        try {
            // UTF-8 is a charset every Java platform must support, so this ignored exception does
            // not occur.
            request.setEntity(new UrlEncodedFormEntity(params, org.apache.http.protocol.HTTP.UTF_8));
        } catch (UnsupportedEncodingException ignore) {
        }

        HttpClientFactory psc = services.getRemoteConfig();
        psc.signRequest(request, FqaConstants.BOOKING_TOUCH_PATH);
        String json = null;
        try {
            HttpClient client = psc.createClient(10000, 20000);
            HttpResponse ir = client.execute(request);
            HttpEntity re = ir.getEntity();
            if (null != re) {
                InputStream content = re.getContent();
                byte[] buf = new byte[8192];
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                // Copies the body in 8192-byte chunks until read returns -1, then decodes the
                // whole buffer as UTF-8 in one step, so a multi-byte character split across chunks
                // stays intact.
                for (int r = content.read(buf); -1 != r; r = content.read(buf)) {
                    bo.write(buf, 0, r);
                }
                json = new String(bo.toByteArray(), "utf-8");
            }
        } catch (Exception ignore) {
        }

        // Any network or read error is swallowed and leaves json null, as does a reply without a
        // body, so both cases end in an empty list here.
        if (CodecUtil.isNullOrEmpty(json)) {
            return Collections.emptyList();
        }
        // One malformed element, or one order missing a required key, throws JSONException and
        // discards the whole list, not just that entry.
        try {
            JSONArray arr = new JSONArray(json);
            List ret = new ArrayList(arr.length());
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                ret.add(new OrderSummary(o));
            }
            return ret;
        } catch (JSONException e) {
            return Collections.emptyList();
        }
    }

    public List queryBookingsByMark(boolean isMobile) {
        ResolverFactory mapper = services.getMapper(BookingModel.class);
        // For isMobile true this builds "mark=0 ORDER BY timestamp DESC", which matches the
        // constructor's mark values and puts the most recently stamped records first.
        String condition = "mark=" + (isMobile ? 0 : 1) + " ORDER BY timestamp DESC";
        SqliteTable table = (SqliteTable) mapper;
        PagedIterator i = table.query(condition);
        // At most six records are kept, and the iterator is closed before the list is returned.
        List list = AbstractPagedIterator.takeItems(i, 6);
        CursorList.closeQuietly(i);
        return list;
    }

}
