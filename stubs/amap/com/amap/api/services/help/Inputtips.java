// Stand-in for the AMap search SDK (not served): suggestions from the stand-in's place list, in the newer (query) and older (keyword, city) shapes.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public Inputtips(Context context, InputtipsListener listener) {
        this.listener = listener;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        // Without the city limit, the city is dropped from the search; the SDK still uses it to
        // rank suggestions.
        answer(query.keyword, query.cityLimit ? query.city : "");
    }

    public void requestInputtips(String keyword, String city) throws AMapException {
        answer(keyword, city);
    }

    /** Places whose name holds the keyword, then districts whose name does (these carry no point). */
    private void answer(String keyword, String city) {
        final List<Tip> tips = new ArrayList<Tip>();
        String key = keyword == null ? "" : keyword.trim();
        if (key.length() > 0) {
            List<String> districts = new ArrayList<String>();
            for (PoiItem p : Places.pois()) {
                if (!Places.inCity(p, city)) {
                    continue;
                }
                // Only a plain substring match on the place name is done here, while the SDK's
                // service matches keywords more loosely, including by pinyin.
                if (p.getTitle().contains(key)) {
                    tips.add(new Tip(p.getTitle(), p.getProvinceName() + p.getCityName() + p.getAdName(),
                            p.getSnippet(), p.getLatLonPoint()));
                }
                String district = p.getCityName() + p.getAdName();
                if (p.getAdName().contains(key) && !districts.contains(district)) {
                    districts.add(district);
                    tips.add(new Tip(p.getAdName(), p.getProvinceName() + p.getCityName(), "", null));
                }
            }
        }
        final InputtipsListener l = listener;
        Places.post(new Runnable() {
            public void run() {
                if (l != null) {
                    // The code is always success, even for a blank keyword and an empty list; the
                    // SDK can report failure codes.
                    l.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }
}
