/*
 * Holds the SDK's shared key strings, request codes and dialog priorities, and builds query URLs
 * for the H5 user center, message center, privacy policy, compliance guideline and user agreement
 * pages. Each URL builder first reports a statistics node through a new RequestManager. It then
 * appends parameters, taken mostly from the GameInfo singleton and LoginInfomayi, to a base
 * address from OutilString. Only the guideline URL reads its game id from the asset XML config,
 * through getGameId. Every value is appended as is, except the role name, which is URL-encoded.
 */
package com.soldano.common;

import android.content.Context;
import android.content.res.AssetManager;

import com.peltetra.core.RequestManager;
import com.peltetra.means.OutilInfo;
import com.peltetra.means.OutilString;
import com.peltetra.msdk.api.GameTimeStatisticUtil;
import com.peltetra.msdk.api.LoginInfomayi;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Constant {

	/**
	 * Meta-data key that names the game activity.
	 */
	public static final String CP_GAME_ACTIVITY_META_KEY = "ry.game.activity";

	/**
	 * Event names passed to statistics reporting; each value must match the event name the
	 * reporting side expects.
	 */
	public static final String STATISTICS_LOGIN_VIEW="login_view";
	public static final String STATISTICS_LOGIN="login";
	public static final String STATISTICS_GAME_VIEW="game_view";
	public static final String STATISTICS_NODE="node";
	public static final String STATISTICS_LEVEL="level";
	public static final String STATISTICS_ROLE="role";
	public static final String STATISTICS_ENTRY="entry";
	public static final String STATISTICS_ENTRY_BEFORE="entry_before";
	public static final String STATISTICS_OPEN="open";
	public static final String STATISTICS_LOGIN_MONITOR="login_monitor";
	public static final String STATISTICS_PAY_FINISH="payfinish";
	public static final String STATISTICS_ONLINE="online";
	public static final String STATISTICS_SDK_ERROR="sdk_error";


	/**
	 * Not final, so it can be reassigned at runtime. Until then it holds a prompt text instead of
	 * an address.
	 */
	public static String payUrl = "请打开支付页面后重新复制";

	/**
	 * Three fixed priority levels for dialogs: 100, 95 and 90.
	 */
	public static final int DIALOG_PRIORITY_NORMAL=100;
	public static final int DIALOG_PRIORITY_POPUP=95;
	public static final int DIALOG_PRIORITY_LOGIN=90;

	/**
	 * 相册－相机选择
	 */
	public static final int AR_REQUEST_CHOOSE_PHOTO = 1001;
	/**
	 * Activity request codes must be unique among those one activity handles, so results can be
	 * told apart in onActivityResult; 1001 and 1002 separate the album result from the camera
	 * result.
	 */
	public static final int AR_REQUEST_TAKE_PHOTO = 1002;

	/**
	 * 权限请求
	 */
	public static final int PERMISSION_REQUEST_CAMERA = 1003;
	/**
	 * Permission request codes are likewise kept distinct (1003, 1004, 1027, 1025) so each
	 * permission result can be routed.
	 */
	public static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 1004;
	public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 1027;
	public static final int PERMISSION_REQUEST_READ_PHONE_STATE = 1025;



	/**
	 * request
	 */
	public static final int AR_REQUEST_SCREEN_SHOT = 0x29b;
	/**
	 * Hex request codes for screenshot, share, one-click login and QR-code flows; they too must
	 * not collide with the decimal codes above.
	 */
	public static final int AR_REQUEST_SHARE = 0x231c;
	public static final int AR_REQUEST_ONE_CLICK_LOGIN = 0x1ba4;//一键登录request code
	public static final int AR_REQUEST_CHOOSE_PHOTO_QRCODE=0x271b;//相册－相机选择
	public static final int PERMISSION_REQUEST_CAMERA_QRCODE=0x272f;//权限请求
	/**
	 * event
	 */
	public static final String EVENT_QRCODE_LOGIN_SUCCESS="EVENT_QRCODE_LOGIN_SUCCESS";
	public static final String EVENT_QRCODE_ON_READ  = "EVENT_QRCODE_ON_READ";
	public static final String EVENT_WX_LOGIN_ON_RESP  = "EVENT_WX_LOGIN_ON_RESP";
	public static final String EVENT_IDFA_UPDATE = "EVENT_IDFA_UPDATE";

    /**
     * 第一次打开APP的时间
     */
    public static final String SP_FIRST_OPEN_TIME = "first_open_time";
	/**
	 * 是否已经同意过读取手机权限提示框
	 */
	public static final String SP_AGREE_HINT_PERMISSION = "agree_hint_permission";

	/**
	 * Keys for values kept in SharedPreferences.
	 */
	public static final String SP_LOGIN_TYPE="loginType";
	public static final String SP_POPUP_FREQUENCY_TIME_TEMP="popup_frequency_time_temp";
	/**
	 * 登录接口
	 */
	public static final String RM_IS_SPLASH = "issplash";//是否需要显示闪屏活动，0：否，1：是
	public static final String RM_OPEN_DELAY = "open_delay";//是否需要延迟显示闪屏活动
	public static final String RM_CONVERSION_TIME = "conversion_time";//是否开启转化率统计
	public static final String RM_PERMISSION = "permission";//是否开启启动权限申请
	public static final String RM_IS_LAND_PRO = "islandpro";//横屏还是竖屏
	public static final String RM_IS_EXIT = "isexit";//首页调用退出自己实现，sdk给出页面
	public static final String RM_LOAD_OAID_CERT = "load_oaid_cert";//初始化ViDaid的cert
	public static final String RM_SHOW_PERMISSION_GUIDELINE = "show_permission_guideline";
	public static final String RM_SKIP_PHONE_PERMISSION = "skip_phone_permission";
	/**
	 * Keys prefixed RM are read from configuration or login responses; those with inline comments
	 * carry their allowed values.
	 */
	public static final String RM_PRIVACY_MODE = "privacy_mode";

	public static final String RM_FOCUS_SHOW_MESSAGE_CENTER = "focus_show_message_center";//是否具备消息中心需求，属性值：0：不具备，1：具备

	public static final String RM_QQ_APP_ID="qq_app_id";
	public static final String RM_WX_APP_ID="wx_app_id";
	public static final String RM_REMOVE_PERMISSIONS="remove_permissions";

	public static final String RM_IS_H5 = "is_h5";
	public static final String RM_AGE_TIPS = "age_tips";
	public static final String RM_CHANNEL_TYPE = "channel_type";//1-国内 2-港澳台 3-国外


	public static final String RM_TT_APPID = "tt_appId";
	public static final String RM_URLS = "urls";
	public static final String RM_URLP = "urlp";
	public static final String RM_IS_THIRD_LOGIN = "isThirdLogin";//是否为第三方登录	1不是 2是用户认证
	public static final String RM_IS_REPORT = "isReport";//是否上报	1不是 2是
	public static final String RM_IS_START_TT = "isStartTT";//是否开启tt实名	1不是 2是
	public static final String RM_DEBUG = "debug";
	public static final String RM_IS_FULLSCREEN = "isFullscreen";
	public static final String RM_CHANNEL = "channel";
	public static final String RM_APP_ID = "appId";
	public static final String RM_APP_NAME = "appName";
	public static final String RM_GAME_TEST = "gameTest";
	public static final String RM_TEST = "test";
	public static final String RM_APP_INFO = "appinfo";
	public static final String RM_UNION_KEY = "unionkey";
	public static final String RM_AUDIT_MODE = "audit_mode";

	public static final String RM_PHONE_AUTH_PACKAGE="phone_auth_package";

	/** 升级-升级包类型 */
	public static final String RM_HOTFIX_VERSION = "hotfix_version";

	/**
	 * 是否第一次进入应用
	 */
	public static final String SP_IS_FIRST_RY_USER = "isFristRyUser";

	/**
	 * 上次登录时使用的账号
	 */
	public static final String SP_LAST_USER = "last_user";
	public static final String SP_LAST_LOGIN_TYPE = "last_login_type";

	public static final String SP_MAC_ADDRESS = "ry_mac_address";
	public static final String SP_OAID = "ry_oaid";
	public static final String SP_IMEI = "ry_imei";
	public static final String SP_ANDROID_ID = "ry_android_id";

	public static final String SP_H5_POP_DIALOG_FIRST = "h5_pop_dialog_first";
    public static final String SP_FIRST_OPEN = "first_open";//第一次打开游戏
	public static final String SP_UID = "uid";
	public static final String SP_TOKEN = "token";
	/**
	 * 账号类型，以此区分登录、注册页面中具体用的什么账号
	 */
	public static final String RM_REGISTER_TYPE = "registerType";
	/**
	 * Has the same string as RM_REGISTER_TYPE, so either constant reads and writes the same entry.
	 */
	public static final String REGISTER_TYPE = "registerType";
	public static final String IS_REGISTER_SUCCESS = "isRegisterSuccess";

	/**
	 * 手机号注册
	 */
	public static final String REGISTER_MOBILE = "mobile";
	public static final String REGISTER_WX = "weixin";
	public static final String REGISTER_QQ = "qq";

	/**
	 * 上一次登录账号
	 */
	public static final String SP_ACCOUNT = "account";

	/**
	 * VipFloatEntity对象，Gson String形式存储
	 */
	public static final String SP_VIP_FLOAT_ENTITY = "vip_float_entity";

	/**
	 * 正式区调试区id
	 */
	public static final String RM_SERVER_DEBUG = "serverdebug";

	/** 支付 */
	public static final String ORDER_ID = "gameOrder";
	/**
	 * Keys for the payment order parameters.
	 */
	public static final String GOOD_PRICE = "goodPrice";
	public static final String PAY_TYPE = "peyType";
	public static final String GOOD_ID = "goodID";
	public static final String PAY_CURRENCY = "currency";
	public static final String GOOD_NUM = "goodNum";
	public static final String GOOD_NAME = "goodName";
	public static final String GOOD_DESC = "goodDesc";

	/**
	 * 用户中心url
	 */
	public static String getUserCenterUrl(Context context) {

		// Reports statistics node 15 before building the URL; getMessageCenterUrl reports the same
		// node.
		new RequestManager(context).statisticsNode(15);

		StringBuilder url=new StringBuilder();
		// Carries the current uid and token, so the page opens with the logged-in account. If
		// LoginInfomayi.zhognshangToken has been cleared after a login failure, an empty token= is
		// sent.
		url.append(OutilString.USER_CENTER_H5)
				.append("?uid=").append(LoginInfomayi.zhognshangUid)
				.append("&token=").append(LoginInfomayi.zhognshangToken)
				.append("&server=").append(GameInfo.getInstance().getServer())
				.append("&pkid=").append(GameInfo.getInstance().getPkId())
				.append("&gid=").append(GameInfo.getInstance().getGameId())
				.append("&roleid=").append(GameInfo.getInstance().getRoleId())
				.append("&roleName=").append(URLEncoder.encode(GameInfo.getInstance().getRoleName()))
				.append("&roleLevel=").append(GameInfo.getInstance().getRoleLevel())
				.append("&pid=").append(GameInfo.getInstance().getPlatform())
				.append("&appid=").append(GameInfo.getInstance().getAppId())
				.append("&cid=").append(GameInfo.getInstance().getChannel())
				.append("&pcid=").append(GameInfo.getInstance().getPcId())
				.append("&sdkver=").append(GameInfo.getInstance().getVersion())
				.append("&did=").append(OutilInfo.getZsAndroidId())
				.append("&messageApi=").append(OutilString.MESSAGE_API)
				.append("&tourist_pay_type=").append(GameTimeStatisticUtil.antiAddictionPayType)
				.append("&agreement_type=").append(GameInfo.getInstance().getCoSuffix())
				.append("&osid=").append(GameInfo.getInstance().getOsid());
		return url.toString();
	}

	/**
	 * 消息中心url
	 */
	public static String getMessageCenterUrl(Context context){
		// Builds a subset of the user-center parameters, plus a fixed isFirstPage=1.
		new RequestManager(context).statisticsNode(15);

		StringBuilder url=new StringBuilder();
		url.append(OutilString.MESSAGE_CENTER_H5)
				.append("?uid=").append(LoginInfomayi.zhognshangUid)
				.append("&token=").append(LoginInfomayi.zhognshangToken)
				.append("&gid=").append(GameInfo.getInstance().getGameId())
				.append("&pkid=").append(GameInfo.getInstance().getPkId())
				.append("&pid=").append(GameInfo.getInstance().getPlatform())
				.append("&cid=").append(GameInfo.getInstance().getChannel())
				.append("&pcid=").append(GameInfo.getInstance().getPcId())
				.append("&appid=").append(GameInfo.getInstance().getAppId())
				.append("&sdkver=").append(GameInfo.getInstance().getVersion())
				.append("&server=").append(GameInfo.getInstance().getServer())
				.append("&roleid=").append(GameInfo.getInstance().getRoleId())
				.append("&did=").append(OutilInfo.getZsAndroidId())
				.append("&isFirstPage=1")
				.append("&messageApi=").append(OutilString.MESSAGE_API)
				.append("&osid=").append(GameInfo.getInstance().getOsid());
		return url.toString();
	}

	/**
	 * 隐私政策和第三方信息共享清单url
	 */
	public static String getPrivacyPolicyUrl(Context context) {

		// Privacy-policy and user-agreement URLs use the same parameter set; they differ only in
		// base address and statistics node (7 here, 6 for the agreement).
		new RequestManager(context).statisticsNode(7);

		StringBuilder url=new StringBuilder();
		// For instance, a gid of 12 and a pkid of 3 produce "...?gid=12&pkid=3&pcid=..." with the
		// values in the order appended below.
		url.append(OutilString.PRIVACY_POLICY_API)
				.append("?gid=").append(GameInfo.getInstance().getGameId())
				.append("&pkid=").append(GameInfo.getInstance().getPkId())
				.append("&pcid=").append(GameInfo.getInstance().getPcId())
				.append("&cid=").append(GameInfo.getInstance().getChannel())
				.append("&aid=").append(GameInfo.getInstance().getAdId())
				.append("&appid=").append(GameInfo.getInstance().getAppId())
				.append("&osid=").append(GameInfo.getInstance().getOsid())
				.append("&type=").append(GameInfo.getInstance().getCoSuffix());
		return url.toString();

	}

	/**
	 * 合规指引url
	 */
	public static String getGuidelineUrl(Context context) {

		new RequestManager(context).statisticsNode(1);

		StringBuilder url=new StringBuilder();
		// Unlike the other builders, the gid comes from the asset config file rather than from
		// GameInfo. An empty string is sent if that lookup fails.
		url.append(OutilString.AGREEMENT_GUIDELINE)
				.append("?gid=").append(getGameId(context))
				.append("&osid=").append(GameInfo.getInstance().getOsid())
				.append("&appid=").append(GameInfo.getInstance().getAppId())
				.append("&pkid=").append(GameInfo.getInstance().getPkId())
				.append("&type=").append(GameInfo.getInstance().getCoSuffix());
		return url.toString();

	}

	/**
	 * Scans the XML asset named by InfoConfigHelper.CONFIG_FILE_NAME and returns the trimmed text
	 * of the first element named CONFIG_NODE_GAMEID. It returns "" when the file has no such
	 * element or cannot be opened or parsed.
	 */
	private static String getGameId(Context context) {
		String gameId = "";
		AssetManager assets = context.getAssets();
		// Try-with-resources closes the asset stream on every path, including the early return.
		try (InputStream in = assets.open(InfoConfigHelper.CONFIG_FILE_NAME)) {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// A null encoding lets the parser work out the encoding from the document itself.
			parser.setInput(in, null);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						// Only start tags are checked. The switch has a single case, so the
						// missing break has no effect.
						if (parser.getName().equals(InfoConfigHelper.CONFIG_NODE_GAMEID)) {
							// nextText reads the element's text content; the method returns at
							// once on the first match, so later duplicate elements are ignored.
							gameId = parser.nextText().trim();
							return gameId;
						}

				}
				// Advances to the next parse event; the loop ends at END_DOCUMENT when no match is
				// found.
				eventType = parser.next();
			}
		} catch (XmlPullParserException | IOException e) {
			// Parse and I/O errors are printed and not rethrown, so the caller receives the
			// default "".
			e.printStackTrace();
		}
		return gameId;

	}

	/**
	 * 用户协议
	 */
	public static String getUserAgreementUrl(Context context) {

		// Reports statistics node 6 before building the user agreement URL.
		new RequestManager(context).statisticsNode(6);

		StringBuilder url = new StringBuilder();
		url.append(OutilString.USER_AGREEMENT_API)
				.append("?gid=").append(GameInfo.getInstance().getGameId())
				.append("&pkid=").append(GameInfo.getInstance().getPkId())
				.append("&pcid=").append(GameInfo.getInstance().getPcId())
				.append("&cid=").append(GameInfo.getInstance().getChannel())
				.append("&aid=").append(GameInfo.getInstance().getAdId())
				.append("&appid=").append(GameInfo.getInstance().getAppId())
				.append("&osid=").append(GameInfo.getInstance().getOsid())
				.append("&type=").append(GameInfo.getInstance().getCoSuffix());
		return url.toString();
	}
}
