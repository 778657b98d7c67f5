/*
 * Integer page-type codes; doPay passes PAY_PAGE as the url_type extra, and doOpenPage forwards a
 * caller's code the same way.
 */
package com.teltario.sdk;

public class H5EnumClass {
    //支付界面
    public static final int PAY_PAGE = 1;
    //个人中心界面
    public static final int USER_CENTER_PAGE = 2;
    //礼包界面
    public static final int GIFT_PAGE = 3;
    //消息中心
    public static final int MESSAGE_PAGE = 4;
    //新游推荐
    public static final int NEWGAME_PAGE = 5;
    //反馈界面
    public static final int FEEDBACK_PAGE = 6;

}
