/*
 * Shared constants: a page size of 10, request codes, extra keys and Handler message codes. The
 * message codes are all distinct, so one handler can switch on any of them. ORDER_NUM and
 * RENTAL_DETAILS_INFO hold the same key, order_num, so both address the same extra.
 */
package com.drarilor.mobile.firefly.util;

public class MarkUtil {

    public static final int pageSize = 10;

    /**
     * Distinct request codes (100 to 400) let an onActivityResult handler tell the four selections
     * apart.
     */
    public static final int REQUEST_CODE_SELECT_CITY_TAKE = 100;
    public static final int REQUEST_CODE_SELECT_CITY_ALSO = 200;
    public static final int REQUEST_CODE_SELECT_STORE_TAKE = 300;
    public static final int REQUEST_CODE_SELECT_STORE_ALSO = 400;

    /**
     * Times are kept as text in H:mm form, not as numbers.
     */
    public static final String BUSINESS_BEGIN_TIME = "6:00"; // 营业开始时间
    public static final String BUSINESS_END_TIME = "18:00"; // 营业结束时间

    public static final String ORDER_NUM = "order_num";// 订单编号
    public static final String RENTAL_DETAIL = "rental_detail";

    public static final String PICK_SERVER_INFO = "pick_server_info";

    public static final String RENTAL_DETAILS_INFO = "order_num";// 订单编号

    public static final String ADVTITLE = "advTitle";

    public static final String LOGIN_METHOD = "login_method";
    public static final String ADVURL = "advURL";

    public static final String ALWAYSDAMAGEFIGURE = "always_demage_figure";

    public final static int MSG_SUCCESS = 0x1234;
    public final static int MSG_ERROR = 0x1236;
    public final static int MSG_REFRESH = 0x1237;

    public final static int SELECT_CAR_CODE = 0x1250;
    public final static int FILTRATE_CODE = 0x1252;

    public final static int NET_EXCEPTION = 0x1244;

    public final static int MSG_PAGE_ADD = 0X1246;

    public static final int MSG_SWITCH_1 = 0X1247;
    public static final int MSG_SWITCH_2 = 0X1248;
    public static final int MSG_SWITCH_3 = 0X1249;
    public static final int MSG_SWITCH = 0X1232;
}
