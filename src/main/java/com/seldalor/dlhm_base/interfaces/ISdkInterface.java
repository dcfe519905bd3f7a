/*
 * The append and register methods return ISdkInterface, so calls can be chained, as in
 * appendUserInfo(u).appendRoleInfo(r).
 */
package com.seldalor.dlhm_base.interfaces;

import com.seldalor.base_api.base.ISdkGlobalAction;
import com.seldalor.base_api.bean.SdkRoleInfo;
import com.seldalor.base_api.bean.SdkUserInfo;

public interface ISdkInterface {
    ISdkInterface appendUserInfo(SdkUserInfo sdkUserInfo);

    ISdkInterface appendRoleInfo(SdkRoleInfo sdkRoleInfo);

    ISdkInterface registerAssemble(ISdkGlobalAction sdkGlobalAction);

    boolean isLogin();
}
