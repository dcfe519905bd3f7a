/*
 * Shows the app's dialogs from one lazily created shared instance: the agreement prompt, the
 * market-game H5 popup, an image source picker, the QR-code scanner and timed picture posters. The
 * market and poster paths fetch JSON through the caller's RequestManager, then post to the main
 * looper to build dialogs. Poster data is cached in picturePosterInfoTemp.
 * judgePicturePosterDialogPopupType filters it against per-id frequency records loaded from
 * SPUtils into popupFrequencyMultiEntity. After each delay, showNewPicturePosterDialogImpl updates
 * those records and writes them back, so both methods share that field.
 */
package com.soldano.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.soldano.entity.PicturePosterMultiEntity;
import com.soldano.entity.PopupFrequencyMultiEntity;
import com.peltetra.core.RequestCallBack;
import com.peltetra.core.RequestManager;
import com.peltetra.means.SPUtils;
import com.peltetra.msdk.api.MarketGameBean;
import com.peltetra.utils.DateUtil;
import com.peltetra.utils.LogUtil;
import com.peltetra.utils.ToastUtils;
import com.calleVik.view.RyCustomAlertDialog;
import com.calleVik.view.RyH5PopDialog;
import com.calleVik.view.RyQRCodeDialog;
import com.calleVik.view.com.RYDialog;
import com.calleVik.view.com.RyAgreementGuidelineDialog;
import com.calleVik.view.com.RyAgreementGuidelineTextDialog;
import com.calleVik.view.com.RyPicturePosterDialog;
import com.calleVik.view.com.RyPicturePosterMultiDialog;
import com.calleVik.view.com.RyStopServerDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogHelper implements DialogInterface {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    protected static volatile DialogHelper instance;
    /**
     * Poster list from the last successful fetch; null until then, and reused whenever
     * showNewPicturePosterDialog is called with jumpTemp false.
     */
    private ArrayList<PicturePosterMultiEntity.InfoDTO> picturePosterInfoTemp = null;
    private PopupFrequencyMultiEntity popupFrequencyMultiEntity = null;
    /**
     * Static slot holding the most recently shown poster dialog; each delayed show overwrites it.
     */
    private static RYDialog posterDialog;

    private DialogHelper() {
    }

    public static DialogHelper getInstance() {
        if (instance == null) {
            synchronized (DialogHelper.class) {
                if (instance == null) {
                    instance = new DialogHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 展示用户协议弹窗
     */
    @Override
    public void showAgreementGuideLineDialog(final Context context, final RyAgreementGuidelineDialog.AgreementGuidelineCallback callback) {
        // The prompt appears one second after the call, on the main thread. The choice between the
        // text and standard variants is made when the delay ends, not at call time.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (GameInfo.getInstance().isCombinedOperation()) {
                    new RyAgreementGuidelineTextDialog(context, callback).show();
                } else {
                    new RyAgreementGuidelineDialog(context, callback).show();
                }
            }
        }, 1000);
    }

    @Override
    public void showMarketGameDialog(RequestManager requestManager, Context context, Boolean jumpTemp) {
        // jumpTemp is inverted for the request flag, and below it also decides whether the popup
        // is gated by the stored first-show flag.
        requestManager.getMarketGameUrl(!jumpTemp, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean status = jsonObject.optBoolean("status");
                    if (status) {
                        JSONArray info = jsonObject.optJSONArray("info");
                        if (info != null) {
                            final ArrayList<MarketGameBean> beanList = new ArrayList<>();
                            for (int i = 0; i < info.length(); i++) {
                                JSONObject itemJsonObject = info.getJSONObject(i);
                                String imgUrl = itemJsonObject.optString("img_url");
                                String jumpUrl = itemJsonObject.optString("jump_url");
                                // An item is kept when at least one of its two URLs is non-empty;
                                // an empty result list shows nothing.
                                if (!imgUrl.isEmpty() || !jumpUrl.isEmpty()) {
                                    beanList.add(new MarketGameBean(imgUrl, jumpUrl));
                                }
                            }
                            if (!beanList.isEmpty()) {
                                if (jumpTemp) {
                                    // A missing flag reads as false. The flag is written true
                                    // after the check whether or not the dialog was posted, so
                                    // later calls through this branch skip the popup while the
                                    // stored flag stays true.
                                    Boolean h5_pop_dialog_first = (Boolean) SPUtils.get(context, "h5_pop_dialog_first", false);
                                    if (h5_pop_dialog_first == null || !h5_pop_dialog_first) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                new RyH5PopDialog(context, beanList).show();
                                                // 上报弹窗展示节点
                                                requestManager.statisticsNode(16);
                                            }
                                        });
                                    }
                                    SPUtils.put(context, "h5_pop_dialog_first", true);
                                } else {
                                    // With jumpTemp false, the popup is shown on every successful
                                    // non-empty response.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            new RyH5PopDialog(context, beanList).show();
                                            // 上报弹窗展示节点
                                            requestManager.statisticsNode(16);
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Request errors and timeouts are ignored, so neither a popup nor a statistics report
            // follows.
            @Override
            public void onRequestError(String response) {
            }

            @Override
            public void onRequestTimeout(String response) {
            }
        });
    }

    @Override
    public void showImageSelectorDialog(Activity mActivity, int maxCount) {
        // Each item starts its own picker flow; maxCount is passed only to the album choice.
        RyCustomAlertDialog dialog = new RyCustomAlertDialog(mActivity);
        dialog.addItem("拍 摄", new RyCustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                ImagePickerHelper.takePhoto(mActivity);
            }
        });
        dialog.addItem("从手机相册选择", new RyCustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                ImagePickerHelper.selectImageFromAlbum(mActivity, maxCount);
            }
        });
        dialog.show();
    }

    /**
     * 通过新的接口，获取图片弹窗信息，实现弹窗
     */
    @Override
    public void showNewPicturePosterDialog(final RequestManager requestManager, final Context context, final int popupType, boolean jumpTemp) {
        LogUtil.d("showNewPicturePosterDialog", "popupType -- " + popupType + ",jumpTemp -- " + jumpTemp);
        // 已有缓存且无需重新请求时，直接判断弹窗
        if (null != picturePosterInfoTemp && !jumpTemp) {
            judgePicturePosterDialogPopupType(context, popupType);
            return;
        }
        requestManager.getNewSDKPictureMultiPoster(new RequestCallBack() {
            @Override
            public void onRequestSuccess(String response) {
                try {
                    PicturePosterMultiEntity posterMultiEntity = new Gson().fromJson(response, PicturePosterMultiEntity.class);
                    // A false status or null info leaves the previous cache in place and shows
                    // nothing; parse failures are caught and printed.
                    if (posterMultiEntity.getStatus() && null != posterMultiEntity.getInfo()) {
                        picturePosterInfoTemp = posterMultiEntity.getInfo();
                        LogUtil.d("showNewPicturePosterDialog", "" + picturePosterInfoTemp.size());
                        judgePicturePosterDialogPopupType(context, popupType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String response) {
                LogUtil.e(response);
            }

            @Override
            public void onRequestTimeout(String response) {
                LogUtil.e(response);
            }
        });
    }

    /**
     * 唤醒扫一扫页面
     */
    @Override
    public void showQRCodeDialog(Activity activity) {
        try {
            // Without camera permission this only asks for it and returns without showing the
            // dialog. The result comes back through the activity's permission callback under
            // PERMISSION_REQUEST_CAMERA_QRCODE, and the caller must invoke this method again
            // there.
            int cameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, Constant.PERMISSION_REQUEST_CAMERA_QRCODE);
                return;
            }
            new RyQRCodeDialog(activity).show();
        } catch (Exception e) {
            // Any exception from the permission check or dialog construction is reported to the
            // user as the device lacking camera support.
            ToastUtils.showToast(activity, "您的设备暂不支持拍照");
            e.printStackTrace();
            LogUtil.e("dialogHelper", "open", e);
        }
    }

    /**
     * Decides for each cached poster whether and when to schedule it. popupType 0, 1 and 2 match
     * the popup_way values activate, register and login; any other value schedules nothing.
     */
    private void judgePicturePosterDialogPopupType(Context context, int popupType) {
        try {
            // 挑选出停服弹窗进行展示
            PicturePosterMultiEntity.InfoDTO stopDialogInfo = null;
            // When several entries have popup_type "2", the loop keeps the last one.
            for (PicturePosterMultiEntity.InfoDTO infoDTO : picturePosterInfoTemp) {
                if (infoDTO.getPopup_type().equals("2")) {
                    stopDialogInfo = infoDTO;
                }
            }
            if (stopDialogInfo != null) {
                // This trims the cached list itself, so later calls that reuse the cache also see
                // only the stop-server entry.
                picturePosterInfoTemp.clear();
                picturePosterInfoTemp.add(stopDialogInfo);
            }
            // 获取本地持久化的时间戳与次数
            popupFrequencyMultiEntity = SPUtils.get(context, "popup_frequency_time_temp",
                    PopupFrequencyMultiEntity.class, new PopupFrequencyMultiEntity(new HashMap<>()));
            // Records are keyed by poster id. An id new to the store gets a record with zero shows
            // and the current time, which makes isSameDay true for it on this pass.
            for (int i = 0; i < picturePosterInfoTemp.size(); i++) {
                PicturePosterMultiEntity.InfoDTO infoDTO = picturePosterInfoTemp.get(i);
                LogUtil.d("showNewPicturePosterDialog", "infoDTO -- " + infoDTO);
                long currentTimeMillis = System.currentTimeMillis();
                // Covers a stored object that was deserialised without its map.
                if (popupFrequencyMultiEntity.getDetailEntityMap() == null) {
                    popupFrequencyMultiEntity.setDetailEntityMap(new HashMap<>());
                }
                // New or reset records live only in memory until showNewPicturePosterDialogImpl
                // saves the whole map after a show.
                if (!popupFrequencyMultiEntity.getDetailEntityMap().containsKey(infoDTO.getId())) {
                    // 初始化该id的弹窗记录
                    popupFrequencyMultiEntity.getDetailEntityMap().put(infoDTO.getId(),
                            new PopupFrequencyMultiEntity.PopupFrequencyEntity(infoDTO.getId(), currentTimeMillis, 0,
                                    infoDTO.getPopup_frequency(), infoDTO.getVersion()));
                }
                PopupFrequencyMultiEntity.PopupFrequencyEntity entity
                        = popupFrequencyMultiEntity.getDetailEntityMap().get(infoDTO.getId());
                boolean isSameDay = false;
                if (entity != null) {
                    // Both stamps are passed to DateUtil as strings of epoch milliseconds.
                    isSameDay = DateUtil.isSameDay(entity.getLastTimeStamp() + "", currentTimeMillis + "");
                }
                // 如果版本不匹配，则重置该id的弹窗记录
                if (entity != null && !TextUtils.equals(entity.getVersion(), infoDTO.getVersion())) {
                    // isSameDay was already computed from the old record, so a version change
                    // resets the show count but keeps the same-day result of the replaced record.
                    entity = new PopupFrequencyMultiEntity.PopupFrequencyEntity(infoDTO.getId(),
                            currentTimeMillis, 0, infoDTO.getPopup_frequency(), infoDTO.getVersion());
                    popupFrequencyMultiEntity.getDetailEntityMap().put(infoDTO.getId(), entity);
                }
                // 跨天就重置累计时间
                if (!isSameDay && null != entity) {
                    // Example: a record last stamped yesterday with 120000 ms accumulated starts
                    // today at 0.
                    entity.setCumulativeTime(0);
                }
                // Maps server codes "1" to "5" onto 0 to 4. Any other string leaves -1, which
                // falls to the default case and applies no limit.
                int popupFrequencyCode = -1;
                switch (infoDTO.getPopup_frequency()) {
                    case "1":
                        popupFrequencyCode = 0;
                        break;
                    case "2":
                        popupFrequencyCode = 1;
                        break;
                    case "3":
                        popupFrequencyCode = 2;
                        break;
                    case "4":
                        popupFrequencyCode = 3;
                        break;
                    case "5":
                        popupFrequencyCode = 4;
                        break;
                    default:
                        break;
                }
                // 根据弹出频率判断是否继续弹窗
                switch (popupFrequencyCode) {
                    // Code 0 shows a poster at most once per record; after the first show, every
                    // later pass skips it until a version change resets the count.
                    case 0:
                        if (entity == null || entity.getPopupTimes() == 0) {
                            // 尚未弹出过，继续
                            break;
                        } else {
                            // 已弹出过，跳过
                            continue;
                        }
                    // Code 1 proceeds only when the record's last timestamp is today, which holds
                    // for a new record or one shown earlier today; a record last stamped on an
                    // earlier day is skipped.
                    case 1:
                        if (isSameDay) {
                            // 同一天内，继续
                            break;
                        } else {
                            // 不在同一天，跳过
                            continue;
                        }
                    // Code 2 allows at most one show per day; a record shown yesterday passes
                    // because isSameDay is false.
                    case 2:
                        // 同一天内已弹出过，跳过
                        if (isSameDay && entity.getPopupTimes() > 0) {
                            continue;
                        }
                        break;
                    // Codes 3 and 4 place no frequency limit here.
                    case 3:
                        break;
                    case 4:
                        break;
                    default:
                        break;
                }

                // A poster without frequency_data is never scheduled.
                if (infoDTO.getFrequency_data() == null) {
                    continue;
                }
                // Every matching entry schedules its own delayed dialog, so two entries with the
                // same popup_way show the poster twice.
                for (int j = 0; j < infoDTO.getFrequency_data().size(); j++) {
                    PicturePosterMultiEntity.InfoDTO.FrequencyDataDTO dataDTO = infoDTO.getFrequency_data().get(j);
                    // 判断当前类型是否符合要求
                    String popup_way = dataDTO.getPopup_way();
                    // 获取预设时间
                    long countDownMills = dataDTO.getMinute() * 60L * 1000L;
                    // Example: minute 5 gives 300000 ms. With 120000 ms accumulated the poster is
                    // scheduled 180000 ms out; with 360000 accumulated the entry is skipped. Equal
                    // values give a zero delay.
                    long cumulativeTime = (entity != null ? entity.getCumulativeTime() : 0);
                    LogUtil.e("showNewPicturePosterDialog", countDownMills + " ," + cumulativeTime);
                    // 累计时间超过设定时间则跳过
                    if (countDownMills < cumulativeTime) {
                        LogUtil.e("showNewPicturePosterDialog", j + " return");
                        continue;
                    } else {
                        // 扣除已累计时间后延时弹窗
                        countDownMills -= cumulativeTime;
                        // 唤醒方式为激活
                        if (popupType == 0) {
                            if (popup_way.equals("activate")) {
                                showNewPicturePosterDialogImpl(context, countDownMills, entity, infoDTO);
                                // Only the activate path reports a statistics node, through a new
                                // RequestManager for this context rather than the one passed to
                                // showNewPicturePosterDialog.
                                new RequestManager(context).statisticsNode(4);
                            }
                        } else if (popupType == 1) {
                            // 唤醒方式为注册
                            if (popup_way.equals("register")) {
                                showNewPicturePosterDialogImpl(context, countDownMills, entity, infoDTO);
                            }
                        } else if (popupType == 2) {
                            // 唤醒方式为登录
                            if (popup_way.equals("login")) {
                                showNewPicturePosterDialogImpl(context, countDownMills, entity, infoDTO);
                            }
                        } else {
                            LogUtil.d("judgePicturePosterDialogPopupType", "popupWayType == " + popupType);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 延时展示海报弹窗，并记录弹出次数
     */
    private void showNewPicturePosterDialogImpl(final Context context, long countDownMills,
                                                final PopupFrequencyMultiEntity.PopupFrequencyEntity entity,
                                                final PicturePosterMultiEntity.InfoDTO infoDTO) {
        LogUtil.e("showNewPicturePosterDialogImpl", "countDownMills -- " + countDownMills);
        // Runs on the main thread after the delay. The dialog class is chosen then, and
        // poster_type "2" takes precedence over the stop-server popup_type.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // 做展示的处理
                if (infoDTO.getPoster_type().equals("2")) {
                    posterDialog = new RyPicturePosterMultiDialog(context, infoDTO);
                } else {
                    if (infoDTO.getPopup_type().equals("2")) {
                        posterDialog = new RyStopServerDialog(context, infoDTO);
                    } else {
                        posterDialog = new RyPicturePosterDialog(context, infoDTO);
                    }
                }
                // 进行展示
                posterDialog.show();
                // 修改次数
                PopupFrequencyMultiEntity.PopupFrequencyEntity frequencyEntity =
                        popupFrequencyMultiEntity.getDetailEntityMap().get(infoDTO.getId());
                // The record is looked up in whatever popupFrequencyMultiEntity holds when the
                // delay ends, while the count comes from the entity captured at scheduling. The
                // new count is that value plus one, the timestamp becomes now, and then the whole
                // map is saved, including records created during judging.
                if (frequencyEntity != null) {
                    frequencyEntity.setPopupTimes(entity.getPopupTimes() + 1);
                    frequencyEntity.setLastTimeStamp(System.currentTimeMillis());
                }
                // 保存本地
                SPUtils.put(context, "popup_frequency_time_temp", popupFrequencyMultiEntity);
            }
            // 延时时间
        }, countDownMills);
    }
}
