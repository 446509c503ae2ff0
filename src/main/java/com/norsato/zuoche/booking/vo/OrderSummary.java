/*
 * Builds an order summary from one JSON object of the order list and formats its departure time
 * for display; FqaRepository.loadOrdersByType creates one for each array element.
 */
package com.norsato.zuoche.booking.vo;

import app.cache.core.CodecUtil;

import com.norsato.ui.app.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSummary {

    public static String WAIT_DEPART_STATE = "waitdepart"; // 待出行

    public final String orderId; // 订单ID
    public String departTime; // 出发时间
    public String down; // 目的地

    /**
     * Each getter throws JSONException when its key is missing or has the wrong type, so an order
     * without any one of these nine keys fails, even though only id, down and departTime are kept.
     */
    public OrderSummary(JSONObject o) throws JSONException {
        orderId = o.getString("id");
        o.getString("state");
        o.getString("createTime");
        o.getInt("type");
        o.getDouble("amount");
        o.getInt("count");
        o.getString("name");
        down = o.getString("down");
        departTime = o.getString("departTime");
    }

    /**
     * Parses departTime with the server pattern and returns "" when it does not match;
     * formatDepartTimeLocal differs only in using AppUtils to format the result.
     */
    public String formatDepartTime() {
        // 服务器时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date d = sdf.parse(departTime);
            return CodecUtil.formatDate(d);
        } catch (ParseException e) {
            return "";
        }
    }

    public String formatDepartTimeLocal() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date d = sdf.parse(departTime);
            return AppUtils.formatDisplayDate(d);
        } catch (ParseException e) {
            return "";
        }
    }

}
