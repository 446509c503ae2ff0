package com.norsato.zuoche.fqa;

public class FqaConstants {

    public static String FQA = "";
    public static String FQA_CATEGORY_KEYS = "";
    public static String FQA_COMM_IDS = "";
    public static String ORDER_LIST_URL = "";
    public static String ORDER_DETAIL_URL = "";
    public static String ORDER_LIST_PATH = "/zct/orderlist.jspx";
    public static String ORDER_DETAIL_PATH = "/zct/orderdetail.jspx?";
    public static String FQA_DETAIL = "";
    public static String FQA_CATEGORYS = "";
    public static String FQA_CATEGORY_FQAS = "";
    public static String FQA_LIST = "";
    public static String PAGE_SIZE_CODE = "94";
    public static String SORT_CODE = "42";
    public static String BOOKING_TOUCH_PATH = "zcw/booking/touch";
    public static String LOGIN_PATH = "loginforweb";

}
