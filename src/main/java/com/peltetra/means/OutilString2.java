package com.peltetra.means;

import com.soldano.common.GameInfo;

/**访问出去的通用地址**/
public class OutilString2 {
    public static final String ORDER_FAIL_POST_BACK = "https://"+ OutilString.HOST_PAY+"/app/main/api/ApiGetOrderFailPostBack.php";
    public static final String GET_SDK_PICTURE_POSTER = "https://"+ OutilString.HOST_MANAGE+"/app/data/swindownapi/ApiGetSdkPictturePoster.php";
    public static final String GET_NEW_SDK_PICTURE_POSTER = "https://"+ OutilString.HOST_MANAGE+"/app/data/swindownapi/ApiNewGetSdkPictturePoster.php";
    //多图文获取接口地址
    public static final String GET_NEW_SDK_PICTURE_MULTI_POSTER = "https://"+ OutilString.HOST_MANAGE+"/app/data/swindownapi/ApiNewGetSdkPictturePosterAll2.php";
    public static final String UPLOAD_FORUM_IMG = "https://"+ OutilString.HOST_MANAGE+"/app/data/swindownapi/ApiUploadForumImg.php";
    public static final String GET_VIP_SDK_INFO = "https://"+ OutilString.HOST_MANAGE+"/app/data/api/ApiGetVipSdkInfo.php";
    //获取oaid证书
    public static final String GET_OAID_CERT_BY_PACKAGE_NAME = "https://"+ OutilString.HOST_UNION_USER+"/app/main/api/ApiGetOaidDataByPackageName.php";
    //版署符审核检测地址:
    public static final String BANSHUFU_DATA = "https://"+ OutilString.HOST_PAY+"/app/main/api/ApiBanshufuData.php";


    //用户协议和隐私政策地址
    public static String getUserAgreement() {
        /**协议地址**/
        return OutilString.USER_AGREEMENT.replace("agreement_cq", "agreement_"+GameInfo.getInstance().getCoSuffix());
    }
    public static String getPrivacyPolicy() {
        /**隐私政策地址**/
        return OutilString.PRIVACY_POLICY.replace("agreement_cq", "agreement_"+GameInfo.getInstance().getCoSuffix());
    }

    public static String LOGIN_YUN_ACCOUNT = "https://user.game-sdk.example/app/main/api2/ApiLoginYun.php";
    public static String MOBILE_CP_ORDER = "https://pay.game-sdk.example/app/main/api/ApiMobileCpOrder.php";

    //二维码登录页面界面
    private static final String QRCODE_LOGIN = "/app/static/html/swindown/new_swindown2/qrcodeLogin/qrcodeLogin.html";
    /**获取二维码登录页面的地址**/
    public static String getQRCodeLoginAddress() {
        return "https://"+ OutilString.HOST_MANAGE + QRCODE_LOGIN +
                "?gid="+GameInfo.getInstance().getGameId() +
                "&pkid=" + GameInfo.getInstance().getPkId() +
                "&osid=" + GameInfo.getInstance().getOsid();

    }

}
