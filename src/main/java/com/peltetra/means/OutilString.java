/*
 * Holds fixed backend hosts and the API and H5 page URLs built from them. resolve rewrites the
 * scheme and host of a main-backend or pay URL to the multi-channel urls or urlp value when that
 * value is set. The agreement getters swap in the game's agreement suffix, and the QR login getter
 * appends the game's ids as query parameters.
 */
package com.peltetra.means;

import android.text.TextUtils;

import com.soldano.common.Constant;
import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;

import java.util.Properties;

/**
 * 后台域名及接口、H5 页面地址
 */
public class OutilString {

    /**
     * Host names that resolve compares against when it picks a replacement base.
     */
    public static final String HOST_PAY = "pay.game-sdk.example";
    public static final String HOST_UNION_USER = "user.game-sdk.example";
    public static final String HOST_MANAGE = "manage.game-sdk.example";
    public static final String HOST_STATISTICS = "api.stats.example";
    /** SDK H5 页面域名，加载失败时由 DomainConfig 的域名替换 */
    public static final String BASE_DOMAIN = "h5.game-sdk.example";

    /**
     * Common prefix of the four H5 page URLs below.
     */
    private static final String H5 = "https://" + BASE_DOMAIN + "/app/static/html/swindown/new_swindown2";
    /**
     * Base of the management API endpoints below.
     */
    private static final String MANAGE_API = "https://" + HOST_MANAGE + "/app/data/api";

    /** 用户协议、隐私政策（agreement_cq 中的 cq 为默认协议后缀） */
    public static final String USER_AGREEMENT = "https://" + BASE_DOMAIN + "/app/static/html/agreement/user_agreement_cq.html";
    public static final String PRIVACY_POLICY = "https://" + BASE_DOMAIN + "/app/static/html/agreement/privacy_agreement_cq.html";

    /**
     * These are concatenated once, when the class initializes, and resolve is not applied to them
     * here.
     */
    public static final String USER_CENTER_H5 = H5 + "/userCenter/userCenter.html";
    public static final String MESSAGE_CENTER_H5 = H5 + "/messageCenter/messageCenter.html";
    public static final String REAL_NAME_CERTIFICATION_H5 = H5 + "/realName/realName.html";
    public static final String MANUAL_SERVICE_H5 = H5 + "/service/service.html";
    /** 消息接口，作为 messageApi 参数传给 H5 页面 */
    public static final String MESSAGE_API = MANAGE_API + "/ApiMessage.php";

    /**
     * Agreement-related API endpoints, all on the manage host.
     */
    public static final String USER_AGREEMENT_API = MANAGE_API + "/ApiGetUserAgreement.php";
    public static final String PRIVACY_POLICY_API = MANAGE_API + "/ApiGetPrivacyPolicy.php";
    public static final String AGREEMENT_GUIDELINE = MANAGE_API + "/ApiGetAgreementGuideline.php";
    public static final String ApiGetRegisterAgreementUrl = MANAGE_API + "/ApiGetRegisterAgreement.php";
    public static final String ApiGetRegisterAgreementUrltest = MANAGE_API + "/ApiGetRegisterAgreementTest.php";
    /** 账号页面（注册截图中的二维码内容） */
    public static final String ApiGetPage = MANAGE_API + "/ApiGetPage.php";

    /**
     * 多渠道配置 urls 设置时，主后台（用户、管理、统计、联运、基础数据及除支付外的 *.game-sdk.example）
     * 地址的 "scheme://host" 换成 urls；urlp 设置时，支付域名换成 urlp。未设置时原样返回。
     */
    public static String resolve(String url) {
        if (url == null) {
            return null;
        }
        // A string without "://", such as a relative path, is returned unchanged.
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int end = start + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        String host = url.substring(start + 3, end);
        // Drops the port before the host is compared. In the example, "h:8080" becomes "h". The
        // port is not carried into a rewritten URL, because the whole authority is replaced.
        if (host.contains(":")) {
            host = host.substring(0, host.indexOf(':'));
        }
        Properties properties = MultiConfigHelper.getMultiFile(null);
        String base;
        // The pay host is tested first because it also ends with the shared suffix below. Without
        // this order, pay URLs would get urls instead of urlp.
        if (HOST_PAY.equals(host)) {
            base = properties.getProperty(Constant.RM_URLP);
        } else if (host.endsWith(".game-sdk.example") || HOST_STATISTICS.equals(host) || "api.basedata.example".equals(host)) {
            base = properties.getProperty(Constant.RM_URLS);
        } else {
            // URLs on any other host are never rewritten.
            return url;
        }
        // When the matching key is unset or empty, the original URL is returned.
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        // Only one trailing slash is trimmed. A base "X/" with rest "/p" gives "X/p", not "X//p".
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String rest = url.substring(end);
        // An empty rest gives base + "/", and a rest of "?a=1" gives base + "/?a=1".
        return base + (rest.startsWith("/") ? rest : "/" + rest);
    }

    /**访问出去的通用地址**/
    public static final String ORDER_FAIL_POST_BACK = "https://"+ HOST_PAY+"/app/main/api/ApiGetOrderFailPostBack.php";
    public static final String GET_SDK_PICTURE_POSTER = "https://"+ HOST_MANAGE+"/app/data/swindownapi/ApiGetSdkPictturePoster.php";
    public static final String GET_NEW_SDK_PICTURE_POSTER = "https://"+ HOST_MANAGE+"/app/data/swindownapi/ApiNewGetSdkPictturePoster.php";
    //多图文获取接口地址
    public static final String GET_NEW_SDK_PICTURE_MULTI_POSTER = "https://"+ HOST_MANAGE+"/app/data/swindownapi/ApiNewGetSdkPictturePosterAll2.php";
    public static final String UPLOAD_FORUM_IMG = "https://"+ HOST_MANAGE+"/app/data/swindownapi/ApiUploadForumImg.php";
    public static final String GET_VIP_SDK_INFO = "https://"+ HOST_MANAGE+"/app/data/api/ApiGetVipSdkInfo.php";
    //获取oaid证书
    public static final String GET_OAID_CERT_BY_PACKAGE_NAME = "https://"+ HOST_UNION_USER+"/app/main/api/ApiGetOaidDataByPackageName.php";
    //版署符审核检测地址:
    public static final String BANSHUFU_DATA = "https://"+ HOST_PAY+"/app/main/api/ApiBanshufuData.php";


    //用户协议和隐私政策地址
    public static String getUserAgreement() {
        /**协议地址**/
        return USER_AGREEMENT.replace("agreement_cq", "agreement_"+GameInfo.getInstance().getCoSuffix());
    }
    /**
     * Uses the same suffix swap as getUserAgreement: with a suffix of "xy",
     * "privacy_agreement_cq.html" becomes "privacy_agreement_xy.html".
     */
    public static String getPrivacyPolicy() {
        /**隐私政策地址**/
        return PRIVACY_POLICY.replace("agreement_cq", "agreement_"+GameInfo.getInstance().getCoSuffix());
    }

    /**
     * Unlike the constants above, these two are not final, so other code can reassign them at run
     * time.
     */
    public static String LOGIN_YUN_ACCOUNT = "https://user.game-sdk.example/app/main/api2/ApiLoginYun.php";
    public static String MOBILE_CP_ORDER = "https://pay.game-sdk.example/app/main/api/ApiMobileCpOrder.php";

    //二维码登录页面界面
    private static final String QRCODE_LOGIN = "/app/static/html/swindown/new_swindown2/qrcodeLogin/qrcodeLogin.html";
    /**获取二维码登录页面的地址**/
    public static String getQRCodeLoginAddress() {
        // Built on every call from the current GameInfo values, on the fixed manage host.
        return "https://"+ HOST_MANAGE + QRCODE_LOGIN +
                "?gid="+GameInfo.getInstance().getGameId() +
                "&pkid=" + GameInfo.getInstance().getPkId() +
                "&osid=" + GameInfo.getInstance().getOsid();

    }
}
