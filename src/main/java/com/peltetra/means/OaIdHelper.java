/*
 * Gathers an advertising identifier from three independent sources and hands each result to one
 * AppIdsUpdater. getDeviceIds initialises MdidSdkHelper with this object as listener, so its
 * answer arrives later through OnSupport. It then starts two background threads that query the
 * com.huawei.hms and com.hihonor advertising-ID clients. Each source that returns a result object
 * calls onIdsUpdate, so the updater can be called more than once, from different threads and in
 * any order. The shared static oaidComplete flag is set just before any such report.
 */
package com.peltetra.means;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.peltetra.utils.LogUtil;

/**处理oaid逻辑**/
public class OaIdHelper implements IIdentifierListener {
    /**
     * May be null; then results are dropped and oaidComplete stays unchanged.
     */
    private final AppIdsUpdater updater;
    public OaIdHelper(AppIdsUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void OnSupport(boolean support, IdSupplier supplier) {
        // The support flag is ignored; whatever getOAID returns, even null or empty, is passed on.
        if (supplier == null) {
            return;
        }

        String oaid = supplier.getOAID();
        if (updater != null) {
            oaidComplete = true;
            updater.onIdsUpdate(oaid);
        }
    }

    public void getDeviceIds(final Context context) {
        try {
            // Failures come back as return codes: the listed ones are only logged and anything
            // else falls to default. Exceptions are caught so the two fallback threads below still
            // start.
            int errorCode = MdidSdkHelper.InitSdk(context, true, this);
            String msg;
            switch (errorCode) {
                case 1008611:
                    msg = "Manufacturer not Support";
                    LogUtil.e("Zss OaId Error Code", msg);
                    break;
                case 1008612:
                    msg = "Device Not Support";
                    LogUtil.e("Zss OaId Error Code", msg);
                    break;
                case 1008613:
                    msg = "Load Config File ERROR";
                    LogUtil.e("Zss OaId Error Code", msg);
                    break;
                case 1008614:
                    msg = "Result Delay";
                    LogUtil.e("Zss OaId Error Code", msg);
                    break;
                case 1008615:
                    msg = "Reflect Error";
                    LogUtil.e("Zss OaId Error Code", msg);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtil.e("Zss OaId Error Code", "Unknown Error", e);
        }

        // Runs whatever the MdidSdkHelper result is, on its own thread so getDeviceIds returns
        // without waiting.
        new Thread() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (adInfo != null) {
                        if (updater != null) {
                            oaidComplete = true;
                            updater.onIdsUpdate(adInfo.getId());
                        }
                        LogUtil.d("huawei getAdvertisingIdInfo id=" + adInfo.getId() + ", isLimitAdTrackingEnabled=" + adInfo.isLimitAdTrackingEnabled());
                    }
                } catch (Exception e) {
                    LogUtil.d("Zss OaId Error Code", "huawei getAdvertisingIdInfo Exception: " + e);
                }
            }
        }.start();

        new Thread() {
            @Override
            public void run() {
                try {
                    // This client exposes public fields id and isLimit instead of getters.
                    com.hihonor.ads.identifier.AdvertisingIdClient.Info adInfo = com.hihonor.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (adInfo != null) {
                        if (updater != null) {
                            oaidComplete = true;
                            updater.onIdsUpdate(adInfo.id);
                        }
                        LogUtil.d("hihonor getAdvertisingIdInfo id=" + adInfo.id + ", isLimitAdTrackingEnabled=" + adInfo.isLimit);
                    }
                } catch (Exception e) {
                    LogUtil.d("hihonor getAdvertisingIdInfo Exception: " + e);
                }
            }
        }.start();
    }

    /**
     * Static, so shared by all instances; set by whichever source reports and never cleared or
     * read in this class.
     */
    public static boolean oaidComplete = false;

    public interface AppIdsUpdater {
        void onIdsUpdate(String oaid);

    }
}
