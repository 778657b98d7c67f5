/*
 * Server endpoint URLs, each built by appending an index.php path to the single host constant, so
 * changing host moves every endpoint together.
 */
package com.teltario.sdk.bean;

public class SystemBean {
    public static final String host = "https://www.sdk-server.example";//网络请求域名
    public static final String GAME_CHECK_VERSION = host + "/index.php/Index/GameUpdate/index.html";
    public static final String NEWGAME_URL = host + "/index.php/Index/sdk/game.html";//新游戏推荐
    public static final String GIFT_URL = host + "/index.php/Index/sdk/gift.html";//游戏礼包
    public static final String MESSAGE_URL = host + "/index.php/Index/sdk/message.html";//公告
    public static final String FEEDBACK_URL = host + "/index.php/Index/sdk/feedback.html";//反馈
    public static final String USER_CENTER_URL = host + "/index.php/Index/sdk/user_center.html";//个人中心
    /**
     * Payment sits under the SdkPay path, unlike the sdk page URLs above.
     */
    public static final String PAY_URL = host + "/index.php/Index/SdkPay/index.html";//支付

}
