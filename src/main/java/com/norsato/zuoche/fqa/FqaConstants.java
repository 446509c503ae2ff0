/*
 * Shared settings for the help and booking screens: server paths, two code values, a signing path
 * and the booking site's page addresses.
 */
package com.norsato.zuoche.fqa;

public class FqaConstants {

    /**
     * None of these fields is final, so any code can assign a new value at runtime.
     */
    public static String FQA = "";
    public static String FQA_CATEGORY_KEYS = "";
    public static String FQA_COMM_IDS = "";
    public static String ORDER_LIST_URL = "";
    public static String ORDER_DETAIL_URL = "";
    /**
     * loadOrdersByType appends this to the site URL from AppDataManager to build the order list
     * request.
     */
    public static String ORDER_LIST_PATH = "/zct/orderlist.jspx";
    /**
     * Ends in "?", so a caller appends only the parameter string.
     */
    public static String ORDER_DETAIL_PATH = "/zct/orderdetail.jspx?";
    public static String BOOKING_PATH = "/zct/booking.jspx?";
    public static String FQA_DETAIL = "";
    public static String FQA_CATEGORYS = "";
    public static String FQA_CATEGORY_FQAS = "";
    public static String FQA_LIST = "";
    public static String PAGE_SIZE_CODE = "94";
    public static String SORT_CODE = "42";
    /**
     * loadOrdersByType passes this to signRequest for the order list request; unlike the page
     * paths, it has no leading slash.
     */
    public static String BOOKING_TOUCH_PATH = "zcw/booking/touch";
    public static String LOGIN_PATH = "loginforweb";
    // Pages of the booking site and the addresses its pages go to when they hand back to the app.
    public static String BACK_URL = "/zct/back.jspx";
    public static String RETURN_URL = "/zct/return.jspx";
    public static String PAY_URL = "/zct/pay.jspx";
    public static String FINISH_URL = "/zct/finish.jspx";
    public static String CAR_ORDER_PAGE = "/zct/orders.jspx";
    public static String CASH_COUPON_PAGE = "/zct/cashcoupons.jspx";
    public static String DISCOUNT_COUPON_PAGE = "/zct/discountcoupons.jspx";
    public static String BUSINESS_USER_PAGE = "/zct/businessuser.jspx";

}
