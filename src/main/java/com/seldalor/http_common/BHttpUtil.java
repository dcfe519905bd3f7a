/*
 * Sends JSON POST requests through a shared OkHttpClient, wrapping caller parameters in a sorted
 * envelope with time, channel, device, game, optional role data and an optional signature. Results
 * are delivered to the caller's BHttpCallback on the UI thread. On a non-2xx response or a network
 * failure, the same body is resent to the next alternate domain from DomainInfo, one per attempt.
 * When the alternates run out, the caller gets 4098 for an HTTP error or 4097 for an IO failure. A
 * static initializer builds a client with no interceptor, and initHttpUtil replaces it.
 */
package com.seldalor.http_common;

import android.text.TextUtils;

import com.seldalor.base_api.bean.SdkRoleInfo;
import com.seldalor.common_device.DeviceInfo;
import com.seldalor.common_utils.DeviceUtils;
import com.seldalor.common_utils.EncryptUtil;
import com.seldalor.common_utils.HmLogUtils;
import com.seldalor.common_utils.PackageUtils;
import com.seldalor.common_utils.SdkUtils;
import com.seldalor.common_utils.ThreadUtil;
import com.seldalor.dlhm_base.BaseSdkInfo;
import com.seldalor.dlhm_base.utils.GsonCreator;
import com.seldalor.http_common.bean.DomainInfo;
import com.seldalor.http_common.callback.BHttpCallback;
import com.seldalor.http_common.callback.PicCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class BHttpUtil {

    static {
        HmLogUtils.d("BHttpUtil class start load");
        // Ensures sClient and sGson exist even if initHttpUtil is never called; a later call with
        // an interceptor replaces both.
        initHttpUtil(null);
    }

    /**
     * Per-request retry state: mRetryTime is the index of the next alternate domain, and
     * mOriginUrl keeps the first URL so every alternate is derived from the original path.
     */
    private abstract static class RetryCallback implements Callback {
        protected int mRetryTime;
        protected String mOriginUrl;
    }

    private static final int CONNECTION_TIME_OUT = 20;
    private static final int READ_TIME_OUT = 20;
    private static final int WRITE_TIME_OUT = 20;
    private static OkHttpClient sClient;
    private static Gson sGson;
    /**
     * Used only for lumen signing and set through setAppSignKey; member signing uses the key
     * passed to appendParams instead.
     */
    private static String mAppSignKey;

    /**
     * Rebuilds the shared client, so the interceptor applies to calls made through sClient after
     * this point but not to ipEnqueue retries, which build their own client.
     */
    public static void initHttpUtil(Interceptor interceptor) {
        sGson = GsonCreator.create();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(CONNECTION_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS);
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        sClient = builder.build();
    }

    public static void post(String url, Map<String, Object> params, BHttpCallback callback) {
        // Defaults: envelope added, no role, signed with member rules.
        post(url, params, true, false, true, true, callback, null);
    }

    public static void post(String url, Map<String, Object> params, boolean isAppend, BHttpCallback callback) {
        post(url, params, isAppend, true, true, true, callback, null);
    }

    public static void post(String url, Map<String, Object> params, boolean isAppend, boolean isRole, BHttpCallback callback) {
        post(url, params, isAppend, isRole, true, true, callback, null);
    }

    /**
     * Lumen variant: role uses the lumen layout, and signing needs setAppSignKey first, or
     * appendParams throws.
     */
    public static void postLumen(String url, Map<String, Object> params, boolean isAppend, boolean isRole, BHttpCallback callback) {
        post(url, params, isAppend, isRole, true, false, callback, null);
    }

    public static void post(String url, Map<String, Object> params, boolean isAppend, boolean isRole, boolean isSign, boolean isMember, BHttpCallback callback, RetryCallback retryCallback) {

        if (TextUtils.isEmpty(url)) {
            // Reported synchronously on the calling thread, not posted to the UI thread like the
            // other failures.
            callback.onFailure(4098, new IOException("url is null"));
            return;
        }
        if (params == null) {
            params = new HashMap<>();
        }
        final Map<String, Object> chainParams;
        if (isAppend) {
            // chainParams keeps the finished envelope, signature included, so retries resend the
            // identical body with isAppend false instead of wrapping and signing again, and
            // client_ts stays unchanged.
            params = appendParams(params, isRole, isSign, isMember);
            chainParams = params;
        } else {
            chainParams = params;
        }
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        final RequestBody requestBody;
        String content = sGson.toJson(params);
        HmLogUtils.d("request json = " + content);
        requestBody = RequestBody.create(JSON, content);

        final Request request = new Request.Builder().url(url)
                .addHeader("content-type", "application/json")
                .post(requestBody).build();
        if (retryCallback != null) {
            // A non-null retryCallback means this call is itself a retry; reusing that object lets
            // mRetryTime keep counting across attempts.
            sClient.newCall(request).enqueue(retryCallback);
        } else {
            sClient.newCall(request).enqueue(new RetryCallback() {
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read on the OkHttp thread before switching threads, for both
                    // success and error responses.
                    final String content = response.body().string();
                    if (response.isSuccessful()) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(content);
                            }
                        });

                    } else {
                        // A non-2xx status is reported as 4098 only when no alternate domain
                        // remains.
                        if (!retryConnect()) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(4098, new IOException("default"));
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure(Call call, final IOException e) {
                    HmLogUtils.d("net请求失败：" + url);
                    // Network failures also try the next domain first and report 4097 with the
                    // original exception only when none remain.
                    if (!retryConnect()) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(4097, e);
                            }
                        });
                    }
                }

                /**
                 * 重连机制
                 */
                private boolean retryConnect() {
                    boolean hasNext = false;
                    if (TextUtils.isEmpty(mOriginUrl)) {
                        mOriginUrl = url;
                    }
                    DomainInfo.DomainBean retryDomain = getRetryDomainBean(mOriginUrl, mRetryTime);
                    if (retryDomain != null) {
                        mRetryTime++;
                        // An empty host means a plain post through the shared client; otherwise
                        // the request goes through ipEnqueue, which rewrites the host. Either way
                        // `this` is the callback, so the next result comes back here.
                        if (TextUtils.isEmpty(retryDomain.host)) {
                            BHttpUtil.post(retryDomain.url, chainParams, false, isRole, isSign, isMember, callback, this);
                        } else {
                            ipEnqueue(retryDomain.url, retryDomain.host, chainParams, this);
                        }
                        hasNext = true;
                    }
                    return hasNext;
                }
            });
        }
    }


    /**
     * 当重连时，把桩url替换掉
     */
    private static DomainInfo.DomainBean getRetryDomainBean(String url, int index) {
        String host = "";
        try {
            // An unparsable URL leaves host empty, and the method returns null, which ends the
            // retries.
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        String urlLast = url.split(host, 2)[1];
        DomainInfo.DomainBean retryDomainBean;
        List<DomainInfo.DomainBean> domainBeans = DomainInfo.getInstance().getDomainBeans(url);
        // The index counts attempts, so each alternate domain is tried once in list order.
        if (domainBeans != null && domainBeans.size() != 0 && index < domainBeans.size()) {
            DomainInfo.DomainBean nextDomain = domainBeans.get(index);
            String baseUrl = nextDomain.url;
            String newRetryUrl = baseUrl + urlLast;
            retryDomainBean = new DomainInfo.DomainBean(newRetryUrl, nextDomain.host);
        } else {
            retryDomainBean = null;
        }
        return retryDomainBean;
    }

    private static void ipEnqueue(String url, final String host, Map<String, Object> params, Callback callback) {
        // Replaces only the host of the outgoing URL with the given host, keeping its scheme,
        // port, path and query.
        Interceptor headersInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                HttpUrl changedUrl = originalRequest.url().newBuilder()
                        .host(host).build();
                Request newRequest = originalRequest.newBuilder().url(changedUrl).build();
                return chain.proceed(newRequest);
            }
        };
        // A fresh client per call with the same 20-second timeouts, so any interceptor given to
        // initHttpUtil is not applied here.
        OkHttpClient newClient = new OkHttpClient.Builder().addInterceptor(headersInterceptor)
                .connectTimeout(CONNECTION_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
                .build();
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        final RequestBody requestBody;
        String content = sGson.toJson(params);
        requestBody = RequestBody.create(JSON, content);
        final Request request = new Request.Builder().url(url)
                .addHeader("content-type", "application/json")
                .post(requestBody).build();
        newClient.newCall(request).enqueue(callback);
    }

    public static void postNotAnyParams(String url, Map params, BHttpCallback callback) {
        // Sends the caller's map as the whole body, with no envelope and no signature, but still
        // with domain retries.
        post(url, params, false, false, false, true, callback, null);
    }

    public static Map appendParams(Map<String, Object> params, boolean isRole, boolean isSign) {
        // The overloads fill in the defaults: member rules when isMember is not given and a null
        // key when appSignKey is not given.
        return appendParams(params, isRole, isSign, true);
    }

    public static Map appendParams(Map<String, Object> params, boolean isRole, boolean isSign, boolean isMember) {
        return appendParams(params, isRole, isSign, null, isMember);
    }

    public static Map appendParams(Map<String, Object> params, boolean isRole, boolean isSign, String appSignKey) {
        return appendParams(params, isRole, isSign, appSignKey, true);
    }

    public static void setAppSignKey(String key) {
        mAppSignKey = key;
    }

    public static Map appendParams(Map<String, Object> params, boolean isRole, boolean isSign, String appSignKey, boolean isMember) {
        // A TreeMap keeps the top-level keys sorted, so serialization and signing see them in a
        // stable order; the caller's map sits under "verify" and is left out when null.
        Map<String, Object> paramJson = new TreeMap<>();
        if (params != null) {
            paramJson.put("verify", params);
        }
        paramJson.put("other", getOthers());
        paramJson.put("channel_platform", getChannelPlatform());
        Map<String, Object> commonDeviceData = DeviceInfo.getInstance().getCommonDeviceData();
        // Writes "extra" into the map returned by DeviceInfo before nesting it under "device".
        commonDeviceData.put("extra", BHttpProxy.getExtra());
        paramJson.put("device", commonDeviceData);
        paramJson.put("game", getGameInfo());

        if (isRole) {
            if (isMember) {
                paramJson.put("role", getRole());
            } else {
                paramJson.put("role", getLumenRole());
            }
        }
        // Runs before signing, so the signed values match the sent ones, with null map values sent
        // as "".
        replaceNull(paramJson);
        // With no key passed, member signing falls back to a fixed default key; lumen signing
        // ignores appSignKey and uses mAppSignKey.
        if (TextUtils.isEmpty(appSignKey)) {
            appSignKey = "YOUR_APP_SIGN_KEY";
        }
        // "sign" is added after every other key is in place, so it is not part of the signed
        // content.
        if (isSign) {
            if (isMember) {
                toSign(paramJson, appSignKey);
            } else {
                if (TextUtils.isEmpty(mAppSignKey)) {
                    throw new RuntimeException("lumen post mAppSignKey is can not be null");
                }
                toLumenSign(paramJson, mAppSignKey);
            }
        }
        return paramJson;
    }

    public static HashMap<String, Object> getGameInfo() {
        HashMap<String, Object> gameInfo = new HashMap<>();
        String appId = SdkUtils.getAppId(BHttpProxy.sGlobalContext);
        // A null app id is sent as an empty string.
        appId = appId == null ? "" : appId;
        gameInfo.put("game_id", appId);
        gameInfo.put("game_name", PackageUtils.getAppName(BHttpProxy.sGlobalContext));
        gameInfo.put("game_ver", PackageUtils.getVersionName(BHttpProxy.sGlobalContext));
        return gameInfo;
    }

    public static HashMap<String, Object> getOthers() {
        HashMap<String, Object> other = new HashMap<>();
        other.put("client_time_zone", DeviceUtils.getCurrentTimeZone());
        // Client time in whole seconds since the epoch.
        other.put("client_ts", System.currentTimeMillis() / 1000);
        return other;
    }

    public static HashMap<String, Object> getChannelPlatform() {
        HashMap<String, Object> params = new HashMap<>();
        // Falls back to the channel read by SdkUtils.getWMChannel when the base service has no ad
        // id.
        params.put("ad_id", (TextUtils.isEmpty(BHttpProxy.getAdId())) ? SdkUtils.getWMChannel(BHttpProxy.sGlobalContext) : BHttpProxy.getAdId());
        String sdkType = BHttpProxy.getSdkType();
        // The "sdk_type" key is left out entirely when the value is empty.
        if (!TextUtils.isEmpty(sdkType)) {
            params.put("sdk_type", sdkType);
        }
        return params;
    }

    public static HashMap<String, Object> getRole() {
        SdkRoleInfo sdkRoleInfo = BaseSdkInfo.getInstance().getSdkRoleInfo();
        // With no role info, an empty SdkRoleInfo is used, so the keys are still present with its
        // default values, and replaceNull later turns any nulls into "".
        if (sdkRoleInfo == null) {
            sdkRoleInfo = new SdkRoleInfo();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("role_id", sdkRoleInfo.getRole_id());
        params.put("role_name", sdkRoleInfo.getRole_name());
        params.put("role_level", sdkRoleInfo.getRole_level());
        params.put("server_name", sdkRoleInfo.getServer_name());
        params.put("server_id", sdkRoleInfo.getServer_id());
        params.put("server_zone_id", sdkRoleInfo.getServer_zone_id());
        params.put("server_zone_name", sdkRoleInfo.getServer_zone_name());
        return params;
    }

    public static HashMap<String, Object> getLumenRole() {
        SdkRoleInfo sdkRoleInfo = BaseSdkInfo.getInstance().getSdkRoleInfo();
        if (sdkRoleInfo == null) {
            sdkRoleInfo = new SdkRoleInfo();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("role_name", sdkRoleInfo.getRole_name());
        params.put("role_server", sdkRoleInfo.getServer_name());
        params.put("role_server_id", sdkRoleInfo.getServer_id());
        params.put("role_id", sdkRoleInfo.getRole_id());
        // These fields have no source here and are always sent as the fixed values shown.
        params.put("role_type", "-1");
        params.put("role_gender", "male");
        params.put("association_id", "-1");
        params.put("association_name", "-1");
        params.put("association_rank", "-1");
        params.put("role_level", sdkRoleInfo.getRole_level());
        params.put("role_online_time", "-1");
        return params;
    }


    /**
     * Walks nested maps and lists. A null map value becomes "", while null list elements are
     * skipped and left as null. Putting into an existing key does not change the key set being
     * iterated.
     */
    private static void replaceNull(Object object) {
        if (object instanceof Map) {
            for (Object key : ((Map) object).keySet()) {
                if (((Map) object).get(key) == null) {
                    ((Map) object).put(key, "");
                } else {
                    replaceNull(((Map) object).get(key));
                }
            }
        } else if (object instanceof List) {
            List list = (List) object;
            for (Object element : list) {
                if (element != null) {
                    replaceNull(element);
                }
            }
        }
    }

    public static void getForImage(String url, PicCallback callback) {
        // A plain GET through the shared client, with no retries and no switch to the UI thread;
        // the callback runs on OkHttp's thread.
        final Request request = new Request.Builder().url(url).build();
        sClient.newCall(request).enqueue(callback);
    }

    public static void get(String url, Callback callback) {
        // A plain GET with no envelope, no retries and no UI-thread switch.
        final Request request = new Request.Builder().url(url).build();
        sClient.newCall(request).enqueue(callback);
    }

    private static void toSign(Map<String, Object> params, String appSignKey) {
        // Each top-level value is serialized to a JSON string, so nested maps are signed as text.
        // The sorted map is turned into JSON text and signed with the key, and the result is
        // stored under "sign".
        Map<String, Object> sign = new TreeMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            sign.put(entry.getKey(), sGson.toJson(entry.getValue()));
        }
        params.put("sign", EncryptUtil.getMemberSign(new JSONObject(sign).toString(), appSignKey));
    }

    private static Map<String, Object> toLumenSign(Map<String, Object> params, String appSignKey) {
        // Builds the same sorted string map as toSign but passes the map itself, not JSON text, to
        // the lumen signer.
        Map<String, Object> sign = new TreeMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            sign.put(entry.getKey(), sGson.toJson(entry.getValue()));
        }
        params.put("sign", EncryptUtil.getLumenSign(sign, appSignKey));
        return params;
    }

    public static OkHttpClient getClient() {
        // Returns whichever client the latest initHttpUtil call built.
        return sClient;
    }
}
