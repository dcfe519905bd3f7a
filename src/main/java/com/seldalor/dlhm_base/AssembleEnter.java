/*
 * Loads pluggable SDK modules listed in the assets directory dlhm_assemble and passes every
 * lifecycle and account event on to them. onApplicationCreate must come first because it runs
 * init. init reads the asset file names to learn each class and how to build it, reads each file's
 * text as the module key, and fills the key-to-module map that every other callback uses. Each
 * callback calls the module under the key base_assemble first, then every module that is not a
 * BaseSdkInfo, in HashMap order, which is unspecified. Activity and permission results are also
 * broadcast through SdkObserverManager before the modules see them.
 */
package com.seldalor.dlhm_base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.seldalor.base_api.base.common.AssembleSdkActivityResult;
import com.seldalor.base_api.base.common.AssembleSdkPermissionResult;
import com.seldalor.base_api.base.common.IAssembleLifeCycle;
import com.seldalor.base_api.bean.SdkRoleInfo;
import com.seldalor.base_api.bean.SdkUserInfo;
import com.seldalor.common_utils.FileUtil;
import com.seldalor.common_utils.HmLogUtils;
import com.seldalor.dlhm_base.event.SdkEventMessage;
import com.seldalor.dlhm_base.event.SdkObserverManager;
import com.seldalor.dlhm_base.utils.GameActivityLife;
import com.seldalor.dlhm_base.utils.ProcessUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AssembleEnter implements IAssembleLifeCycle {
    /**
     * Maps the module key, read from the asset file's text, to the module instance. A later module
     * with the same key replaces the earlier one.
     */
    private Map<String, IAssembleLifeCycle> mAssembleConfig = new HashMap<>();
    /**
     * Maps class name to module key. readAssetAssemble fills it alongside the class-to-mode map so
     * that init can find each class's key.
     */
    private Map<String, String> clazzTypeMap = new HashMap<>();
    /**
     * Created eagerly when the class loads. Every caller, including the foreground and background
     * callbacks, works on this one instance.
     */
    private static AssembleEnter share = new AssembleEnter();



    public static AssembleEnter share(){
        return share;
    }

    /**
     * A class that fails to load or construct is logged and skipped, and so is a failed single
     * lookup.
     */
    public void init(Context context){
        Map<String, String> classNames = readAssetAssemble(context);
        for(String className : classNames.keySet()) {
            try {
                IAssembleLifeCycle assembleLifeCycle= null;
                // The mode decides how the module is built: single calls the class's static
                // getInstance, and new uses its accessible no-argument constructor.
                if (TextUtils.equals(classNames.get(className), SINGLE)) {
                    assembleLifeCycle = (IAssembleLifeCycle) newSingleInstance(className);
                } else if (TextUtils.equals(classNames.get(className), NEW)) {
                    assembleLifeCycle = (IAssembleLifeCycle) Class.forName(className).newInstance();
                }
                // A null instance, which comes from a failed getInstance call, is not registered.
                if (assembleLifeCycle != null) {
                    mAssembleConfig.put(clazzTypeMap.get(className), assembleLifeCycle);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        HmLogUtils.e("assembleConfig:" +mAssembleConfig);
    }

    private Object newSingleInstance(String className){
        Object instance = null;
        try {
            Class clazz = Class.forName(className);
            // getDeclaredMethod only sees methods declared on the class itself, not inherited
            // ones. invoke with a null receiver needs the method to be static and to take no
            // arguments.
            Method getInstance = clazz.getDeclaredMethod("getInstance");
            instance = getInstance.invoke(null);
        }catch (Exception e){
            e.printStackTrace();
        }
        return instance;
    }

    @Override
    public void onCreate(Activity activity) {
        // Throws NullPointerException if init registered no module under base_assemble, and the
        // same holds for every callback below. Because the loop skips BaseSdkInfo instances, a
        // base_assemble module of that type is called once, before the others.
        mAssembleConfig.get("base_assemble").onCreate(activity);
        for(IAssembleLifeCycle assembleLifeCycle : mAssembleConfig.values()){
            if(!(assembleLifeCycle instanceof BaseSdkInfo)){
                assembleLifeCycle.onCreate(activity);
            }
        }
    }

    @Override
    public void onApplicationCreate(Application application) {
        //application第一个走
        init(application);
        // init has just filled the module map, so this is the first callback that can reach
        // base_assemble.
        mAssembleConfig.get("base_assemble").onApplicationCreate(application);
        for(IAssembleLifeCycle assembleLifeCycle : mAssembleConfig.values()){
            if(!(assembleLifeCycle instanceof BaseSdkInfo)){
                assembleLifeCycle.onApplicationCreate(application);
            }
        }
    }

    /**
     * 用来接收application声明周期
     * @param application
     */
    public void openApplicationLife(Application application){
        // Other processes of the app get no foreground or background tracking.
        if(!ProcessUtil.isMainProccess(application)){
            HmLogUtils.e("is not main process");
            return;
        }
        // Nothing here runs init, so onAppBackground and onAppForeground need the module map
        // already filled by onApplicationCreate.
        GameActivityLife.IApplicationLife life = new GameActivityLife.IApplicationLife() {
            @Override
            public void onAppBackground() {
                AssembleEnter.share().onAppBackground();
            }

            @Override
            public void onAppForeground() {
                AssembleEnter.share().onAppForeground();
            }
        };
        GameActivityLife gameActivityLife = new GameActivityLife(application);
        gameActivityLife.registerCallback(life);
    }

    @Override
    public void onResume(Activity activity) {
        mAssembleConfig.get("base_assemble").onResume(activity);
        for(IAssembleLifeCycle assembleLifeCycle : mAssembleConfig.values()){
            if(!(assembleLifeCycle instanceof BaseSdkInfo)){
                assembleLifeCycle.onResume(activity);
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        mAssembleConfig.get("base_assemble").onPause(activity);
        for(IAssembleLifeCycle assembleLifeCycle : mAssembleConfig.values()){
            if(!(assembleLifeCycle instanceof BaseSdkInfo)){
                assembleLifeCycle.onPause(activity);
            }
        }
    }

    @Override
    public void onRestart(Activity activity) {
        mAssembleConfig.get("base_assemble").onRestart(activity);
        for(IAssembleLifeCycle assembleLifeCycle : mAssembleConfig.values()){
            if(!(assembleLifeCycle instanceof BaseSdkInfo)){
                assembleLifeCycle.onRestart(activity);
            }
        }
    }

    @Override
    public void onStart(Activity activity) {
        mAssembleConfig.get("base_assemble").onStart(activity);
        for(IAssembleLifeCycle assembleLifeCycle : mAssembleConfig.values()){
            if(!(assembleLifeCycle instanceof BaseSdkInfo)){
                assembleLifeCycle.onStart(activity);
            }
        }
    }

    @Override
    public void onStop(Activity activity) {
        mAssembleConfig.get("base_assemble").onStop(activity);
        for(IAssembleLifeCycle assembleLifeCycle : mAssembleConfig.values()){
            if(!(assembleLifeCycle instanceof BaseSdkInfo)){
                assembleLifeCycle.onStop(activity);
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        mAssembleConfig.get("base_assemble").onDestroy(activity);
        for(IAssembleLifeCycle assembleLifeCycle : mAssembleConfig.values()){
            if(!(assembleLifeCycle instanceof BaseSdkInfo)){
                assembleLifeCycle.onDestroy(activity);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Observers get the result wrapped in an event message before any module's
        // onActivityResult runs.
        SdkEventMessage message = new SdkEventMessage("base_event_on_activity_result",new AssembleSdkActivityResult(requestCode, resultCode, data));
        SdkObserverManager.getInstance().notifyObservers(message);
        mAssembleConfig.get("base_assemble").onActivityResult(requestCode, resultCode, data);
        for(IAssembleLifeCycle assembleLifeCycle : mAssembleConfig.values()){
            if(!(assembleLifeCycle instanceof BaseSdkInfo)){
                assembleLifeCycle.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // As with activity results, observers hear of the permission result before the modules do.
        SdkEventMessage message = new SdkEventMessage("base_event_on_permissions_result",new AssembleSdkPermissionResult(requestCode, permissions, grantResults));
        SdkObserverManager.getInstance().notifyObservers(message);
        mAssembleConfig.get("base_assemble").onRequestPermissionsResult(requestCode,permissions,grantResults);
        for(IAssembleLifeCycle assembleLifeCycle : mAssembleConfig.values()){
            if(!(assembleLifeCycle instanceof BaseSdkInfo)){
                assembleLifeCycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onLogout() {
        mAssembleConfig.get("base_assemble").onLogout();
        for(IAssembleLifeCycle assembleLifeCycle : mAssembleConfig.values()){
            if(!(assembleLifeCycle instanceof BaseSdkInfo)){
                assembleLifeCycle.onLogout();
            }
        }
    }

    @Override
    public void uploadUserData(JSONObject params) {
        SdkRoleInfo roleInfo = SdkRoleInfo.build(params);
        // Only actions 1, 2, 3 and 5 reach the modules. Any other action value is logged and
        // dropped.
        if(roleInfo.getAction() == 2
                || roleInfo.getAction() == 1
                || roleInfo.getAction() == 3
                || roleInfo.getAction() == 5
        ) {
            // Each module receives the raw JSON params, not the parsed SdkRoleInfo.
            mAssembleConfig.get("base_assemble").uploadUserData(params);
            for(IAssembleLifeCycle assembleLifeCycle : mAssembleConfig.values()){
                if(!(assembleLifeCycle instanceof BaseSdkInfo)){
                    assembleLifeCycle.uploadUserData(params);
                }
            }
        }else{
            HmLogUtils.d("base module uploadRoleInfo is other action");
        }
    }

    @Override
    public void onLoginRep(SdkUserInfo sdkUserInfo) {
        mAssembleConfig.get("base_assemble").onLoginRep(sdkUserInfo);
        for(IAssembleLifeCycle assembleLifeCycle : mAssembleConfig.values()){
            if(!(assembleLifeCycle instanceof BaseSdkInfo)){
                assembleLifeCycle.onLoginRep(sdkUserInfo);
            }
        }
    }

    @Override
    public void onRealNameResult(boolean isSuccess, String identity) {
        mAssembleConfig.get("base_assemble").onRealNameResult(isSuccess,identity);
        for(IAssembleLifeCycle assembleLifeCycle : mAssembleConfig.values()){
            if(!(assembleLifeCycle instanceof BaseSdkInfo)){
                assembleLifeCycle.onRealNameResult(isSuccess,identity);
            }
        }
    }

    @Override
    public void onAppBackground() {
        mAssembleConfig.get("base_assemble").onAppBackground();
        for(IAssembleLifeCycle assembleLifeCycle : mAssembleConfig.values()){
            if(!(assembleLifeCycle instanceof BaseSdkInfo)){
                assembleLifeCycle.onAppBackground();
            }
        }
    }

    @Override
    public void onAppForeground() {
        mAssembleConfig.get("base_assemble").onAppForeground();
        for(IAssembleLifeCycle assembleLifeCycle : mAssembleConfig.values()){
            if(!(assembleLifeCycle instanceof BaseSdkInfo)){
                assembleLifeCycle.onAppForeground();
            }
        }
    }

    public <T> T getSystemServiceName(String key){
        // Unchecked cast. It returns null for an unknown key, and a caller whose target type
        // doesn't match the registered module gets a ClassCastException where the result is
        // assigned.
        return (T)mAssembleConfig.get(key);
    }

    private static final String SINGLE = "single";
    private static final String NEW = "new";
    /**
     * Assets subdirectory whose file names give the module classes and whose contents give their
     * keys.
     */
    private static final String ASSEMBLE_CONFIG_DIR = "dlhm_assemble";

    /**
     * 读取assets下的组件配置
     * @param ctx
     * @return
     */
    private Map<String, String> readAssetAssemble(Context ctx) {
        Map<String, String> map = new HashMap<>();
        try {
            String[] modules = ctx.getAssets().list(ASSEMBLE_CONFIG_DIR);
            // No directory or no files gives an empty map, and init then registers nothing.
            if (modules == null || modules.length == 0) {
                return map;
            }

            for (String fileName : modules) {
                String className = "";
                boolean isAssemble = false;
                if (fileName.startsWith("sdk_single")) {
                    // Example: the file sdk_single_com.example.Pay yields the class
                    // com.example.Pay, built through getInstance. Files with neither prefix are
                    // ignored.
                    className = fileName.replace("sdk_single_" ,"");
                    map.put(className ,SINGLE);
                    isAssemble = true;
                } else if (fileName.startsWith("sdk_new")) {
                    className = fileName.replace("sdk_new_" ,"");
                    map.put(className , NEW);
                    isAssemble = true;
                }
                if (isAssemble) {
                    // The file's text becomes the module key under which init stores the instance,
                    // for example base_assemble for the module that every callback calls first.
                    String moduleKey = new String(FileUtil.readFile(ctx.getAssets().open(ASSEMBLE_CONFIG_DIR+"/"+fileName)));
                    clazzTypeMap.put(className, moduleKey);
                }
            }
        } catch (IOException e) {
            // An IOException stops the scan but keeps the entries read so far.
            e.printStackTrace();
        }
        return map;
    }

}
