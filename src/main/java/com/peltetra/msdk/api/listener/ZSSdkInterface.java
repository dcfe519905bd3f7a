package com.peltetra.msdk.api.listener;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.HashMap;

/**
 * Contract the game calls into the SDK: init, account, payment, role reporting, anti-addiction and
 * forwarding of the host Activity's callbacks.
 */
public interface ZSSdkInterface {
    /**
     * SDK初始化
     */
    void initSuccess(TgPlatFormListener platFormListener);

    /**
     * 打开登录界面
     *
     * @param context 上下文（一般为activity为妙）
     */
    void login(Context context);

    /**
     * 退出账号
     *
     * @param context 上下文（一般为activity为妙）
     */
    void zhuxiao(Context context);

    /**
     * 切换账号
     *
     * @param context 上下文（一般为activity为妙）
     */
    void changeAccount(Context context);

    /**
     * 支付
     *
     * @param hashMap  payinfo 极简接入：
     *                 Amount_Fen_CusDefine完整接入： Amount_Fen	支付现金，单位为分<br>
     *                 Amount_Yuan_CusDefine	支付现金，单位为元<br>
     *                 Uid_CusDefine	见登录接口说明<br>
     *                 Operator_Id_CusDefine	游戏内部订单号（K点类型游戏中<br>
     *                 代表游戏的用户ID，必传）<br>
     *                 Server_Id_CusDefine	服务器ID<br>
     *                 Sequence_Id_CusDefine	角色id<br>
     *                 Goods_Id_CusDefine	见支付页传入参数说明<br>
     *                 Cont_Num_CusDefine	购买数量<br>
     *                 Goods_Msg_CusDefine	商品名称<br>
     *                 Channel	见支付文档，直付通字段表<br>
     *                 PassBack_Msg_CusDefine	见支付文档附录中透传的定义<br>
     *                 Goods_Des_CusDefine	游戏合一透传描述(传返回值或参数文本)
     */
    void pay(Context mContext, HashMap<String, String> hashMap);

    /**
     * 退出
     */
    void exitGame(Context mContext);

    /**
     * 进入游戏必须调用上报数据给平台
     *
     * @param function 角色上传的时机
     *                 1.角色提交。
     *                 2.角色升级。
     *                 3.创建角色。
     * @param hashMap  gameinfo 角色信息
     *                 Uid	用户ID:（用户登录返回的UID）
     *                 poscode	渠道（注意：如果没有使用厂商sdk，这个字段必传：见对应表）
     *                 areaname	分区名
     *                 rolename	角色名
     *                 serverType	区服类型
     *                 roleLevel	角色等级
     *                 vipLevel	VIP等级
     *                 roleId	角色ID
     *                 serverAccount	服务器标识
     *                 ExtendInfo	只能为json串
     */
    void sendInfoAboutGame(String function, HashMap<String, String> hashMap);


    /**
     * Forward the host Activity's onActivityResult here unchanged, so results of screens opened
     * through the SDK reach it.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);



    /**
     * 进入游戏检查是否已经实名
     */
    void gameAntiAddiction_realname();

    /**
     * 释放资源
     */
    void tgreleaseResource(Context context);

    /**
     * 显示悬浮框
     */
    @Deprecated
    void showFolatcent();


    /**
     * 隐藏悬浮框
     */
    void hideFolatcent();
    /**
     * QQ会员 统计 接口
     */
    void tgpla_qq_members(HashMap<String, String> map, TgQQvipListener platListener);
    /**
     *
     * 体验服支付(测试)
     * @param hashMap payinfo 请转入以下参数
     * Amount_Fen_CusDefine	支付现金，单位为分<br>
     * Amount_Yuan_CusDefine	支付现金，单位为元<br>
     * Uid_CusDefine	见登录接口说明<br>
     * Operator_Id_CusDefine	游戏内部订单号（K点类型游戏中<br>
     * 代表游戏的用户ID，必传）<br>
     * Server_Id_CusDefine	服务器ID<br>
     * Sequence_Id_CusDefine	角色id<br>
     * Goods_Id_CusDefine	见支付页传入参数说明<br>
     * Cont_Num_CusDefine	购买数量<br>
     * Goods_Msg_CusDefine	商品名称<br>
     * Channel	见支付文档，直付通字段表<br>
     * PassBack_Msg_CusDefine	见支付文档附录中透传的定义<br>
     * Goods_Des_CusDefine	游戏合一透传描述(传返回值或参数文本)
     */
    void fakePay(Context context, HashMap<String, String> hashMap, FakePayResultListener fakePayResultListener);

    /**
     * 更新实名状态
     */
    void updateCertificationStatus(Context context);

    /**
     * The lifecycle methods below take no Context, so they act on whatever Context the
     * implementation holds.
     */
    void setContext(Context context);


    /**
     * Lifecycle forwarders: call each one from the matching callback of the host Activity.
     */
    void onPause();

    void onStop();

    void onDestroy();

    void onResume();

    void onStart();

    void onRestart();

    void onNewIntent(Intent intent);

    void onWindowFocusChanged(boolean hasFocus);

    /**
     * Forward the host Activity's permission results unchanged.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    /**
     * Account-closing call that takes user info in params, unlike zhuxiao, which takes only a
     * Context.
     */
    void closeAccountWithUserInfo(Context context, HashMap<String, String> params);
}
