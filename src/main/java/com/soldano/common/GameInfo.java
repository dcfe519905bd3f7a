/*
 * Holds one process-wide set of game, channel, device and role values that login, payment and
 * reporting code read when building requests. initGameInfo fills it in a fixed order:
 * gameinfo.config values over field defaults, then the multi file switches, then channel values
 * from the package (or from the config when the package has none), then stored device ids, then
 * the base URL list. Role fields are set later and are reset by clearRoleInfo. getH5Url reads most
 * of these fields to build the H5 login URL, and isInit reports whether config has replaced the
 * default game and package ids.
 */
package com.soldano.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.soldano.cloud.CloudGameEvent;
import com.soldano.report.db.TestLogDatabaseHelper;
import com.peltetra.channel.WalleChannelReader;
import com.peltetra.means.OutilInfo;
import com.peltetra.means.OutilString;
import com.peltetra.means.SPUtils;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.utils.LogUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

/**
 * 用于存放登录，支付和上报URL中的全局变量
 * ****上报数据中尽量不要使用此类的全局变量，使用上报数据时保存值
 */
public class GameInfo {
    private GameInfo() {
    }

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a
     * reference to an object that is not fully built.
     */
    protected static volatile GameInfo instance = null;

    public static GameInfo getInstance() {
        // The unlocked first check skips the lock once the instance exists. The second check
        // inside the lock stops two racing threads from each constructing one.
        if (instance == null) {
            synchronized (GameInfo.class) {
                if (instance == null) {
                    LogUtil.d("GameInfo newInstance");
                    instance = new GameInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Until this runs, the fields hold their defaults (gameId "10000", for example, so isInit
     * stays false). It can run again: each step overwrites what it reads, and the URL list is
     * seeded only when it is empty.
     */
    public static void initGameInfo(Context context) {
        LogUtil.e("GameInfo init");
        // 读取 gameinfo.config 中的游戏参数
        Bundle config = InfoConfigHelper.getGameInfo(context);
        // Each config lookup uses the field's current value as its default, so a key missing from
        // the config leaves that field unchanged rather than setting it to null.
        if (config != null) {
            getInstance().setVersion(config.getString(InfoConfigHelper.CONFIG_NODE_VERSION, getInstance().getVersion()));
            getInstance().setGameId(config.getString(InfoConfigHelper.CONFIG_NODE_GAMEID, getInstance().getGameId()));
            getInstance().setPlatform(config.getString(InfoConfigHelper.CONFIG_NODE_PLATFORM, getInstance().getPlatform()));
            getInstance().setArea(config.getString(InfoConfigHelper.CONFIG_NODE_AREA, getInstance().getArea()));
            getInstance().setAdType(config.getString(InfoConfigHelper.CONFIG_NODE_ADTYPE, getInstance().getAdType()));
            getInstance().setPkId(config.getString(InfoConfigHelper.CONFIG_NODE_PKID, getInstance().getPkId()));
            getInstance().setLid(config.getString(InfoConfigHelper.CONFIG_NODE_LID, getInstance().getLid()));
            getInstance().setCoSuffix(config.getString(InfoConfigHelper.CONFIG_NODE_CO_SUFFIX, getInstance().getCoSuffix()));
        }

        // 读取 multi 配置中的调试、测试和H5开关
        Properties properties = MultiConfigHelper.getMultiFile(context);
        // parseInt throws NumberFormatException for a non-numeric value, which stops the rest of
        // init; an absent key falls back to "0". H5 mode is on only when is_h5 is exactly "1".
        getInstance().setDebug(Integer.parseInt(properties.getProperty("debug", "0")));
        getInstance().setServerDebug(Integer.parseInt(properties.getProperty("serverdebug", "0")));
        getInstance().setTest(Integer.parseInt(properties.getProperty("test", "0")));
        getInstance().setH5(properties.getProperty("is_h5", "0").equals("1"));

        // 渠道包中的渠道信息优先，缺失时使用 gameinfo.config 中的配置
        Map<String, String> ryChannel = WalleChannelReader.getRyChannelInfoMap(context);
        // Channel values from the package win as a whole. When the map exists, the config's appid,
        // pcid, channelid, adid and packtype are ignored, and any key the map lacks leaves its
        // field null.
        if (ryChannel != null) {
            getInstance().setAppId(ryChannel.get("appid"));
            getInstance().setPcId(ryChannel.get("pcid"));
            getInstance().setChannel(ryChannel.get("channelid"));
            getInstance().setAdId(ryChannel.get("adid"));
            String packType = ryChannel.get("packtype");
            // A package map without packtype fails here with NullPointerException rather than
            // inside parseInt, ending init before the device ids and URLs are set.
            Objects.requireNonNull(packType);
            getInstance().setPackType(Integer.parseInt(packType));
        } else if (config != null) {
            getInstance().setAppId(config.getString(InfoConfigHelper.CONFIG_NODE_APPID, getInstance().getAppId()));
            getInstance().setPcId(config.getString(InfoConfigHelper.CONFIG_NODE_PCID, getInstance().getPcId()));
            getInstance().setChannel(config.getString(InfoConfigHelper.CONFIG_NODE_CHANNEL, getInstance().getChannel()));
            getInstance().setAdId(config.getString(InfoConfigHelper.CONFIG_NODE_ADID, getInstance().getAdId()));
            // Unlike the string fields, packType is read as an int, so it keeps its current value
            // when the key is missing or was not stored as an int.
            getInstance().setPackType(config.getInt(InfoConfigHelper.CONFIG_NODE_PACKTYPE, getInstance().getPackType()));
        }
        // Stored ids default to "0x00", the same sentinel getIdfa treats as an absent IMEI.
        String imei = (String) SPUtils.get(context, "ry_imei", "0x00");
        String oaid = (String) SPUtils.get(context, "ry_oaid", "0x00");
        // Each of these setters posts an EVENT_IDFA_UPDATE event, so this pair of calls posts it
        // twice.
        getInstance().setOaId(oaid);
        getInstance().setImei(imei);

        // The list is seeded only when empty, so a list given earlier through setBaseUrlList
        // survives init. baseUrl is then always reset to the first entry, which getGameUrl and
        // getH5Url build on.
        if(getInstance().baseUrlList.isEmpty()){
            getInstance().baseUrlList.add("https://h5sdk.one.example");
            getInstance().baseUrlList.add("https://h5sdk.two.example");
            getInstance().baseUrlList.add("https://h5sdk.three.example");
            getInstance().baseUrlList.add("http://203.0.113.1");
        }
        getInstance().baseUrl = getInstance().baseUrlList.get(0);
    }

    /**
     * Returns role fields to empty values. roleLevel becomes "0" rather than its initial "", while
     * server and roleId become "" rather than their initial "0".
     */
    public static void clearRoleInfo(){
        getInstance().setServer("");
        getInstance().setServerName("");
        getInstance().setRoleId("");
        getInstance().setRoleName("");
        getInstance().setRoleLevel("0");
    }

    private int debug = 0;
    private int serverDebug = 0;
    private int test = 0;
    /**
     * A boxed Boolean that getServerDebug's condition unboxes, so setH5(null) would make that call
     * throw NullPointerException.
     */
    private Boolean isH5 = false;
    private String baseUrl = "";
    private ArrayList<String> baseUrlList = new ArrayList<>();


    /**
     * gameId "10000" and pkId "0" double as not-configured markers for isInit, so a real config
     * must change both for isInit to return true.
     */
    private String gameId = "10000";
    private String appId = "0";
    private String pcId = "1";
    private String pkId = "0";
    private String channel = "1";
    private String platform = "1";
    private String version = "3.0.1.1";
    private String area = "1";
    private String adId = "0";
    private String status = "0";

    private long logintime1 = 0;
    private long logintime2 = 0;
    private int loginmemory1 = 0;
    private int loginmemory2 = 0;
    private String info = ""; //自定义参数

    private String oufo = ""; //自定义参数
    private String roleLevel = ""; //角色当前等级

    private String server = "0";
    private String serverName = "";
    private String roleName = "";
    private String roleId = "0";
    private String adType = "0";
    private String osid = "1";//访问h5的机型，1=android
    private String lid = "1"; //默认1大陆
    private int packType = TestLogDatabaseHelper.PACK_TYPE_RELEASE;
    private String mac = "";
    private String oaId = "0x00";
    private String imei = "0x00";
    /**
     * "1.0" acts as the not-yet-read marker that makes getAppVersion query the package.
     */
    private String appVersion = "1.0";
    public String wifiIp = "";
    /**
     * Derived at class load from the agreement name: the text between its last '_' and its last
     * '.'. A name such as "agreement_v2.html" gives "v2". initGameInfo may overwrite it from
     * config, and getH5Url sends it as agreement_type.
     */
    private String coSuffix = OutilString.USER_AGREEMENT.substring(OutilString.USER_AGREEMENT.lastIndexOf('_') + 1, OutilString.USER_AGREEMENT.lastIndexOf('.'));
    private Boolean isSendPlatformLog = false;
    private String wechatAppid = "";
    public String getCoSuffix() {
        return coSuffix;
    }

    public void setCoSuffix(String coSuffix) {
        this.coSuffix = coSuffix;
    }

    public String getOsid() {
        return osid;
    }

    public void setOsid(String osid) {
        this.osid = osid;
    }

    public Boolean getH5() {
        return isH5;
    }

    public void setH5(Boolean h5) {
        isH5 = h5;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public ArrayList<String> getBaseUrlList() {
        return baseUrlList;
    }

    public void setBaseUrlList(ArrayList<String> baseUrlList) {
        this.baseUrlList = baseUrlList;
    }

    /**
     * Appends the login script path to baseUrl, so the result is only a full URL after
     * initGameInfo has set baseUrl; before that it is the bare path.
     */
    public String getGameUrl(){
        return getBaseUrl()+"/data/api/ApiH5Login.php";
    }
    /**
     * The IMEI wins unless it still holds the "0x00" sentinel. In that case the OAID is returned,
     * even if it is also "0x00".
     */
    public String getIdfa() {
        if ("0x00".equals(imei)) {
            return oaId;
        } else {
            return imei;
        }
    }

    /**
     * Reads the package's versionName lazily, querying PackageManager while the field still holds
     * "1.0". If the real versionName is itself "1.0", every call repeats the query and gets the
     * same answer.
     */
    public String getAppVersion(Context context) {
        if (appVersion.equals("1.0")) {
            setAppVersion(context);
        }
        return appVersion;
    }

    /**
     * When the package is not found, a fixed text other than "1.0" is stored, so later calls
     * return it without trying again.
     */
    private void setAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);//Returns packageInfo containing packageName, versionCode, and versionName
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersion = "未检测到游戏版本";
        }
    }

    public int getDebug() {
        return debug;
    }

    public void setDebug(int debug) {
        this.debug = debug;
    }

    /**
     * Forced to 0 whenever the cloud-game component asks to intercept all statistics or H5 mode is
     * on, whatever serverdebug the multi file set.
     */
    public int getServerDebug() {
        if (CloudGameEvent.getInstance().needInterceptAllStatistics() || getH5()) {
            return 0;
        }
        return serverDebug;
    }

    public void setServerDebug(int serverDebug) {
        this.serverDebug = serverDebug;
    }

    public int getTest() {
        return test;
    }

    public void setTest(int test) {
        this.test = test;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPcId() {
        return pcId;
    }

    public void setPcId(String pcId) {
        this.pcId = pcId;
    }

    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
    /**
     * True for any platform other than "1", which is the field default and stays in place when
     * config has no platform key.
     */
    public boolean isCombinedOperation () {
        return !getPlatform().equals("1");
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getLogintime1() {
        return logintime1;
    }

    public void setLogintime1(long logintime1) {
        this.logintime1 = logintime1;
    }

    public long getLogintime2() {
        return logintime2;
    }

    public void setLogintime2(long logintime2) {
        this.logintime2 = logintime2;
    }

    public int getLoginmemory1() {
        return loginmemory1;
    }

    public void setLoginmemory1(int loginmemory1) {
        this.loginmemory1 = loginmemory1;
    }

    public int getLoginmemory2() {
        return loginmemory2;
    }

    public void setLoginmemory2(int loginmemory2) {
        this.loginmemory2 = loginmemory2;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getOufo() {
        return oufo;
    }

    public void setOufo(String oufo) {
        this.oufo = oufo;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * Percent-encodes '#', '?' and '&' so the name cannot split a URL query; for example "A&B#1"
     * becomes "A%26B%231". Other characters, including '%' itself, pass through unchanged, and a
     * null argument throws NullPointerException.
     */
    public void setServerName(String serverName) {
        this.serverName = serverName.replace("#", "%23").replace("?", "%3F").replace("&", "%26");

    }

    public String getRoleName() {
        return roleName;
    }

    /**
     * Uses the same encoding as setServerName, so a role name with '&' is stored as "%26".
     */
    public void setRoleName(String roleName) {
        this.roleName = roleName.replace("#", "%23").replace("?", "%3F").replace("&", "%26");
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getLid() {
        return lid;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }

    public int getPackType() {
        return packType;
    }

    public void setPackType(int packType) {
        this.packType = packType;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getOaId() {
        return oaId;
    }

    public void setOaId(String oaId) {
        this.oaId = oaId;
        LiveEventBus.get().with("EVENT_IDFA_UPDATE").postValue(null);
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
        LiveEventBus.get().with("EVENT_IDFA_UPDATE").postValue(null);
    }

    public String getWifiIp() {
        return wifiIp;
    }

    public void setWifiIp(String wifiIp) {
        this.wifiIp = wifiIp;
    }

    public Boolean getSendPlatformLog() {
        return isSendPlatformLog;
    }

    public void setSendPlatformLog(Boolean sendPlatformLog) {
        isSendPlatformLog = sendPlatformLog;
    }

    /**
     * Configured only when both gameId and pkId differ from their defaults. For example, gameId
     * "20001" with pkId "0" still returns false.
     */
    public boolean isInit() {
        if (getGameId().equals("10000") || getPkId().equals("0")) {
            return false;
        }
        return true;
    }
    public String getWechatAppid() {
        return wechatAppid;
    }

    public void setWechatAppid(String wechatAppid) {
        this.wechatAppid = wechatAppid;
    }

    /**
     * Builds the H5 login URL from baseUrl and the current fields. When isInit is false it only
     * prints a stack trace, then still returns a URL carrying the default ids.
     */
    public String getH5Url(Context context) {
        if (!isInit())
            try {
                throw new Exception("游戏参数未初始化");
            } catch (Exception e) {
                e.printStackTrace();
            }

        StringBuilder h5Url = new StringBuilder();
        // Values are appended as they are. Only the server and role names get percent-encoding in
        // their setters, and neither appears in this URL.
        h5Url.append(getGameUrl()).append("?");
        h5Url.append("gid=").append(this.getGameId());
        h5Url.append("&pkid=").append(this.getPkId());
        h5Url.append("&pcid=").append(this.getPcId());
        h5Url.append("&cid=").append(this.getChannel());
        h5Url.append("&aid=").append(this.getAdId());
        h5Url.append("&appid=").append(this.getAppId());
        h5Url.append("&idfv=").append(OutilInfo.getZsAndroidId());
        h5Url.append("&pid=").append(this.getPlatform());
        h5Url.append("&idfa=").append(getIdfa());
        h5Url.append("&net_type=").append(OutilInfo.getNm(context));
        h5Url.append("&device_name=").append(OutilInfo.getZsDev());
        h5Url.append("&model=").append(OutilInfo.getZsSystemVersion());
        h5Url.append("&os=").append("android");
        h5Url.append("&osid=").append(getInstance().getOsid());
        h5Url.append("&android_sdkver=").append(version);
        h5Url.append("&agreement_type=").append(getCoSuffix());
        h5Url.append("&brand=").append("android");
        // uid and token are read from static login fields at call time rather than kept in this
        // object.
        h5Url.append("&uid=").append(LoginInfomayi.zhognshangUid);
        h5Url.append("&token=").append(LoginInfomayi.zhognshangToken);
        // Reads the multi file again on every call, so privacy_mode is never cached here.
        h5Url.append("&privacy_mode=").append(MultiConfigHelper.getMultiFile(context).getProperty("privacy_mode", "0"));
        return h5Url.toString();
    }


    /**
     * Includes every field, device ids such as imei and oaId among them.
     */
    @Override
    public String toString() {
        return "GameInfo{" +
                "coSuffix='" + coSuffix + '\'' +
                ", debug=" + debug +
                ", serverDebug=" + serverDebug +
                ", test=" + test +
                ", gameId='" + gameId + '\'' +
                ", appId='" + appId + '\'' +
                ", pcId='" + pcId + '\'' +
                ", pkId='" + pkId + '\'' +
                ", channel='" + channel + '\'' +
                ", platform='" + platform + '\'' +
                ", version='" + version + '\'' +
                ", area='" + area + '\'' +
                ", adId='" + adId + '\'' +
                ", status='" + status + '\'' +
                ", logintime1=" + logintime1 +
                ", logintime2=" + logintime2 +
                ", loginmemory1=" + loginmemory1 +
                ", loginmemory2=" + loginmemory2 +
                ", info='" + info + '\'' +
                ", oufo='" + oufo + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", server='" + server + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", adType='" + adType + '\'' +
                ", osid='" + osid + '\'' +
                ", lid='" + lid + '\'' +
                ", packType=" + packType +
                ", mac='" + mac + '\'' +
                ", oaId='" + oaId + '\'' +
                ", imei='" + imei + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", wifiIp='" + wifiIp + '\'' +
                ", isSendPlatformLog=" + isSendPlatformLog +
                ", wechatAppid='" + wechatAppid + '\'' +
                ", isH5=" + isH5 +
                ", baseUrl='" + baseUrl + '\'' +
                ", baseUrlList=" + baseUrlList +
                '}';
    }
}
