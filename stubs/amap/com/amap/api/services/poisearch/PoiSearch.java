// Stand-in for the AMap search SDK (not served): keyword search over the stand-in's place list, paged (page 0 first).
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches a fixed place list by keyword in the name or address and by city, then pages the
 * matches, and reports success every time; the type given to Query is ignored, though the AMap SDK
 * filters by it.
 */
public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        default void onPoiItemSearched(PoiItem item, int rCode) {
        }

        default void onPoiItemDetailSearched(PoiItemDetail item, int rCode) {
        }
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public void setPageNum(int num) {
            pageNum = num;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Places whose name or address holds the keyword, in the query's city. */
    public void searchPOIAsyn() {
        List<PoiItem> found = new ArrayList<PoiItem>();
        String key = query.keyword == null ? "" : query.keyword.trim();
        if (key.length() > 0) {
            for (PoiItem p : Places.pois()) {
                if (Places.inCity(p, query.city) && (p.getTitle().contains(key) || p.getSnippet().contains(key))) {
                    found.add(p);
                }
            }
        }
        int from = Math.min(found.size(), Math.max(0, query.pageNum) * query.pageSize);
        int to = Math.min(found.size(), from + query.pageSize);
        final PoiResult result = new PoiResult(query, new ArrayList<PoiItem>(found.subList(from, to)));
        final OnPoiSearchListener l = listener;
        Places.post(new Runnable() {
            public void run() {
                if (l != null) {
                    l.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }
}
