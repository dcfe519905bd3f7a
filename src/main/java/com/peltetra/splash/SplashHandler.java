/*
 * Runs a launch-time consent and permission flow that ends in device-identifier collection, and
 * builds and signs an "open" activation report. The flow goes init, then showPermissionHintDialog,
 * then requestPermissions, and from there either straight to setIdfa or into a runtime permission
 * request. The answer to that request comes back through onRequestPermissionsResult, which may
 * send the user to system settings and back through onActivityResult, so the host activity must
 * forward both callbacks here. The shared singleton keeps the InitListener from init, and setIdfa
 * passes it to SplashDeviceData. The "first_open" preference decides which permissions are asked
 * for, and requestPermissions clears it.
 */
package com.peltetra.splash;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.soldano.common.Constant;
import com.soldano.common.DialogHelper;
import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;
import com.peltetra.core.RequestManager;
import com.peltetra.means.OaIdHelper;
import com.peltetra.means.OutilInfo;
import com.peltetra.means.SPUtils;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.http.RequestParams;
import com.peltetra.utils.DeviceInfoUtils;
import com.peltetra.utils.LogUtil;
import com.calleVik.view.com.RyAgreementGuidelineDialog;
import com.calleVik.view.com.RyPermissionDialog;
import com.calleVik.view.com.RyPermissionHintDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashHandler {
    /**
     * Created eagerly, so every caller of get() shares the one listener field below.
     */
    private static final SplashHandler instance = new SplashHandler();

    public static SplashHandler get() {
        return instance;
    }

    public interface InitListener {
        void onSuccess();
    }

    /**
     * Set by init and later handed to SplashDeviceData by setIdfa; a second init call replaces it
     * for any callbacks still pending.
     */
    InitListener listener;

    /**
     * Only on a first open, with "show_permission_guideline" equal to "1" in config, does the
     * agreement dialog come first. Every other case goes straight to the permission hint.
     */
    public void init(final Activity activity, Properties config, InitListener listener) {
        this.listener = listener;
        // A missing preference reads as true through the default, so a fresh install counts as a
        // first open.
        Boolean isFirstOpen = (Boolean) SPUtils.get(activity, "first_open", true);
        if (isFirstOpen != null && isFirstOpen) {
            if ("1".equals(config.getProperty("show_permission_guideline", "0"))) {
                DialogHelper.getInstance().showAgreementGuideLineDialog(activity, new RyAgreementGuidelineDialog.AgreementGuidelineCallback() {
                    @Override
                    public void onAgree() {
                        // The privacy flag is set only on this agree path. The paths that skip the
                        // agreement dialog leave it as it was.
                        BaseZHwanCore.isAllowPrivacy = true;
                        showPermissionHintDialog(activity);
                    }

                    @Override
                    public void onCancel() {
                        // Declining ends the process, so neither the permission flow nor setIdfa
                        // runs.
                        System.exit(0);
                    }
                });
            } else {
                showPermissionHintDialog(activity);
            }
        } else {
            showPermissionHintDialog(activity);
        }
    }

    private void showPermissionHintDialog(final Activity activity) {
        Properties multiConfig = MultiConfigHelper.getMultiFile(activity);
        // The hint dialog is skipped when the user already agreed to it earlier or when the
        // multi-config removes all permission requests.
        boolean agreeHintPermission = (boolean) SPUtils.get(activity, "agree_hint_permission", false);
        boolean remove_permissions = "1".equals(multiConfig.getProperty("remove_permissions", "0"));
        if (agreeHintPermission || remove_permissions) {
            requestPermissions(activity);
        } else {
            new RyPermissionHintDialog(activity, new RyPermissionHintDialog.RyPermissionListener() {
                @Override
                public void onClick(View view) {
                    requestPermissions(activity);
                }
            }).show();
        }
    }

    private void requestPermissions(Activity activity) {
        // The MAC address and Android id are recorded before any permission branch, so they are
        // set on every path, including the ones that wait for a permission result.
        GameInfo.getInstance().setMac(DeviceInfoUtils.getMacAddress(activity));

        OutilInfo.setZsAndroidId(activity);

        // Below API 23 permissions are granted at install time, so the flow goes straight on
        // without the "first_open" checks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LogUtil.d("系统小于23，不需要动态申请权限");
            setIdfa(activity, false);
        } else {
            LogUtil.d("系统大于23，需要动态申请权限...");
            int phoneStatePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
            int storagePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> permissions = new ArrayList<String>();
            Properties multiConfig = MultiConfigHelper.getMultiFile(activity);
            boolean skip_phone_permission = "1".equals(multiConfig.getProperty("skip_phone_permission", "0"));
            boolean remove_permissions = "1".equals(multiConfig.getProperty("remove_permissions", "0"));
            Boolean isFirstOpen = (Boolean) SPUtils.get(activity, "first_open", true);
            LogUtil.d("SplashActivity first open: " + isFirstOpen);
            // The skip setting only counts after the first open. For example, first_open true with
            // skip "1" gives false, so the phone permission is still requested. First_open false
            // with skip "1" gives true.
            skip_phone_permission = isFirstOpen != null && !isFirstOpen && skip_phone_permission;
            //   不得申请权限
            if (remove_permissions) {
                LogUtil.d("所有权限都不能申请");
                // Removing all permissions overrides the first-open rule above and forces the
                // skip.
                skip_phone_permission = true;
            }
            if (phoneStatePermission == PackageManager.PERMISSION_GRANTED) {
                LogUtil.d("READ_PHONE_STATE 权限已经存在");
                // 第一次
                if (isFirstOpen != null && isFirstOpen && !remove_permissions) {
                    if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                        LogUtil.d("WRITE_EXTERNAL_STORAGE 权限不存在，立即申请");
                        // This uses the same request code as the phone request. The result
                        // therefore lacks READ_PHONE_STATE, and onRequestPermissionsResult
                        // continues at once with setIdfa(false).
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constant.PERMISSION_REQUEST_READ_PHONE_STATE);
                    } else {
                        LogUtil.d("WRITE_EXTERNAL_STORAGE 权限存在");
                        setIdfa(activity, false);
                    }
                } else {
                    setIdfa(activity, false);
                }
            } else {
                // After the first open a missing phone permission is never requested again here.
                // The flow continues with setIdfa(true) instead.
                if (!skip_phone_permission && (isFirstOpen == null || isFirstOpen)) {
                    LogUtil.d("READ_PHONE_STATE 权限不存在，加入申请列表");
                    permissions.add(Manifest.permission.READ_PHONE_STATE);
                    if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                        LogUtil.d("WRITE_EXTERNAL_STORAGE 权限不存在，加入申请列表");
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                } else {
                    setIdfa(activity, true);
                }
                // The list is filled only in the branch above, where it always holds
                // READ_PHONE_STATE. The else branch is reached only after setIdfa(true) has
                // already run.
                if (permissions.size() > 0) {
                    String[] requests = new String[permissions.size()];
                    for (int j = 0; j < permissions.size(); j++) {
                        requests[j] = permissions.get(j);
                    }
                    LogUtil.d("批量权限申请：" + permissions.size());
                    ActivityCompat.requestPermissions(activity, requests, Constant.PERMISSION_REQUEST_READ_PHONE_STATE);
                } else {
                    LogUtil.d("没有权限需要申请");
                }
            }
        }

        // This is written right after the request is issued, not when its result arrives. Any
        // later pass through init or requestPermissions then sees a non-first open.
        SPUtils.put(activity, "first_open", false);
    }

    /**
     * Device data is started with the stored listener before the IMEI/OAID lookup, which gets the
     * flag unchanged.
     */
    private void setIdfa(Activity activity, boolean showPermissionDialog) {
        SplashDeviceData.get().initDeviceData(activity, listener);
        OutilInfo.setImeiOrOaid(activity, showPermissionDialog);
    }

    /**
     * Other request codes are ignored. If the answered list lacks READ_PHONE_STATE, including the
     * empty arrays Android sends when a request is interrupted, the flow goes straight to
     * setIdfa(false).
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d("onRequestPermissionsResult(" + requestCode + ", " + Arrays.toString(permissions) + ", " + Arrays.toString(grantResults) + ")");
        if (requestCode == Constant.PERMISSION_REQUEST_READ_PHONE_STATE) {
            // 只申请了其中一个权限
            if (!Arrays.asList(permissions).contains(Manifest.permission.READ_PHONE_STATE)) {
                setIdfa(activity, false);
                return;
            }
            // Only the READ_PHONE_STATE entry is acted on. The storage result does not change the
            // outcome.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        setIdfa(activity, false);
                    } else {
                        final Properties multiConfig = MultiConfigHelper.getMultiFile(activity);
                        // Unlike requestPermissions, this reads the skip setting directly, with no
                        // first-open condition.
                        boolean skip_phone_permission = "1".equals(multiConfig.getProperty("skip_phone_permission", "0"));
                        // A true rationale means the user denied the permission but can be asked
                        // again. The dialog then requests it again with the same code, so a
                        // further denial comes back into this method, and the loop continues until
                        // the permission is granted or skipped.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                            LogUtil.d("shouldShowRequestPermissionRationale");
                            // 屏蔽权限申请
                            if (skip_phone_permission) {
                                LogUtil.d("跳过强制权限申请");
                                setIdfa(activity, true);
                                return;
                            }
                            new RyPermissionDialog(activity, "亲爱的用户，为了您能正常使用应用，请您选择允许读取以下权限：\n手机号码和识别码（IMEI）", new RyPermissionDialog.RyPermissionListener() {
                                @Override
                                public void onClick(View view) {
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, Constant.PERMISSION_REQUEST_READ_PHONE_STATE);
                                }
                            }).show();
                        } else {
                            // A denial without a rationale is the case where the system dialog
                            // will no longer appear. The only way left is the app's settings page.
                            LogUtil.d("NOT shouldShowRequestPermissionRationale");
                            if (skip_phone_permission) {
                                LogUtil.d("跳过强制权限申请");
                                setIdfa(activity, true);
                                return;
                            }
                            new RyPermissionDialog(activity, "亲爱的用户，为了您能正常使用应用，请您前往手机系统设置界面-权限管理处同意以下权限：\n读取手机号码和识别码（IMEI）", new RyPermissionDialog.RyPermissionListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null));
                                    // The result of the settings screen returns with this request
                                    // code, and onActivityResult checks for it.
                                    activity.startActivityForResult(intent, 666);
                                }
                            }).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * The settings screen reports nothing about grants, so the permission is checked again. If it
     * is still denied and not skipped, the dialog reopens settings with code 666, and the user
     * goes around again.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d("SplashActivityResult");
        if (requestCode == 666 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                LogUtil.d("已授权，获取 IDFA");
                setIdfa(activity, false);
            } else {
                // 屏蔽权限申请
                final Properties multiConfig = MultiConfigHelper.getMultiFile(activity);
                if ("1".equals(multiConfig.getProperty("skip_phone_permission", "0"))) {
                    LogUtil.d("跳过强制权限申请");
                    setIdfa(activity, true);
                    return;
                }
                new RyPermissionDialog(activity, "亲爱的用户，为了您能正常使用应用，请您前往手机系统设置界面-权限管理处同意以下权限：\n读取手机号码和识别码（IMEI）", new RyPermissionDialog.RyPermissionListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null));
                        activity.startActivityForResult(intent, 666);
                    }
                }).show();
            }
        }
    }

    private void setOaId(Activity activity) {
        if (!GameInfo.getInstance().getOaId().equals("0x00")) {
            LogUtil.d("Oaid skip：" + GameInfo.getInstance().getOaId());
            return;
        }
        OaIdHelper oaid = new OaIdHelper(new OaIdHelper.AppIdsUpdater() {
            @Override
            public void onIdsUpdate(String oaId) {
                LogUtil.d("尝试使用 MSA SDK");
                if (!TextUtils.isEmpty(oaId)) {
                    LogUtil.d("尝试获取 OAID：" + oaId);
                    GameInfo.getInstance().setOaId(oaId);
                } else {
                    try {
                        AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                        if (idInfo != null) {
                            String advertisingId = idInfo.getId();
                            LogUtil.d("尝试获取 OAID   2："+advertisingId);
                            GameInfo.getInstance().setOaId(advertisingId);
                        } else {
                            LogUtil.d("IMEI 及 OAID 相关标识都为空：0x00");
                        }
                    } catch (Exception exception) {
                        LogUtil.d("IMEI 及 OAID 相关标识都为空：0x00");
                    }
                }
            }
        });
        oaid.getDeviceIds(activity);
    }
    // 激活上报
    public void uploadInitStatistics(Context context) {
        LogUtil.e("open report", "uploadInitStatistics");
        SplashDeviceData model = SplashDeviceData.get();
        long recTime = System.currentTimeMillis();

        try {
            final JSONObject pDataJSON = new JSONObject();
            pDataJSON.put("os", model.getOs());
            pDataJSON.put("ip", model.getIp());
            pDataJSON.put("appver", GameInfo.getInstance().getAppVersion(context));
            pDataJSON.put("screen", model.getScreenSize());
            pDataJSON.put("osid", model.getOsId());
            pDataJSON.put("osver", model.getAndroidVersion());
            pDataJSON.put("mno", model.getMno());
            pDataJSON.put("devtype", model.getDevType());
            pDataJSON.put("dev", model.getDevice());
            pDataJSON.put("sdkver", GameInfo.getInstance().getVersion());
            pDataJSON.put("did", model.getAndroidId());

            pDataJSON.put("nm", model.getNetState());

            // The "idfa" key carries the value from getImei. The OAID goes separately as "idfa2".
            pDataJSON.put("idfa", GameInfo.getInstance().getImei());

            final JSONObject gDataJson = new JSONObject();
            gDataJson.put("adtype", GameInfo.getInstance().getAdType());
            gDataJson.put("game", GameInfo.getInstance().getGameId());
            gDataJson.put("areaId", GameInfo.getInstance().getArea());
            gDataJson.put("pid", GameInfo.getInstance().getPlatform());
            gDataJson.put("cid", GameInfo.getInstance().getChannel());
            gDataJson.put("aid", GameInfo.getInstance().getAdId());

            RequestParams requestParams = new RequestParams();
            requestParams.put("pdata", pDataJSON.toString());
            requestParams.put("gdata", gDataJson.toString());
            requestParams.put("rectime", recTime);
            requestParams.put("type", "open");
            requestParams.put("pkid",GameInfo.getInstance().getPkId());
            requestParams.put("pcid",GameInfo.getInstance().getPcId());
            requestParams.put("lid",GameInfo.getInstance().getLid());
            requestParams.put("mac", model.getMac(context));
            requestParams.put("appid",GameInfo.getInstance().getAppId());
            requestParams.put("idfa2", GameInfo.getInstance().getOaId());

            // These six entries match gDataJson key for key. The TreeMap orders them by
            // String.compareTo, for example adtype, aid, areaId, cid, game, pid.
            TreeMap<String, Object> signMap = new TreeMap<>();
            signMap.put("pid", GameInfo.getInstance().getPlatform());
            signMap.put("cid", GameInfo.getInstance().getChannel());
            signMap.put("aid", GameInfo.getInstance().getAdId());
            signMap.put("game", GameInfo.getInstance().getGameId());
            signMap.put("areaId", GameInfo.getInstance().getArea());
            signMap.put("adtype", GameInfo.getInstance().getAdType());

            // The sign input is the sorted "key=value&" pairs of pdata, then the sorted pairs of
            // signMap, then recTime with nothing between them. For example, pdata {os:1, ip:2},
            // signMap {pid:3} and recTime 99 give "ip=2&os=1&pid=3&99", which is then hashed with
            // MD5.
            String signkey = mapToUrlStr(jsonToTreeMap(pDataJSON)) + mapToUrlStr(signMap) + recTime ;
            LogUtil.d(signkey);
            requestParams.put("sign", RequestManager.getMd5(signkey));

            RequestManager manager = new RequestManager(context);
            // The platform must be a numeric string. Integer.parseInt otherwise throws
            // NumberFormatException, which leaves this method because only JSONException is
            // caught.
            manager.statisticsSplashInit(Integer.parseInt(GameInfo.getInstance().getPlatform()), requestParams, null);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries come out in ascending key order, each as key=value followed by "&", trailing one
     * included. For example, {a:1, b:x} gives "a=1&b=x&", and an empty map gives "". Values are
     * turned to text with toString.
     */
    private String mapToUrlStr(TreeMap<String, Object> treeMap) {
        StringBuilder treeMapsb = new StringBuilder();
        for (Map.Entry<String, Object> entry : treeMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue().toString();
            treeMapsb.append(key).append("=").append(value);
            treeMapsb.append("&");
        }

        return treeMapsb.toString();
    }

    /**
     * Only the top-level keys are copied, with their values from opt. A nested object stays a
     * JSONObject, so its JSON text is what ends up in the sign string.
     */
    private TreeMap<String, Object> jsonToTreeMap(JSONObject json){
        TreeMap<String,Object> returnMap = new TreeMap<>();
        Iterator<String> keys = json.keys();
        while(keys.hasNext()){
            String key = keys.next();
            returnMap.put(key,json.opt(key));
        }
        return returnMap;
    }
}
