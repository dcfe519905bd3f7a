package com.peltetra.msdk.api.listener;

/**
 * QQ会员统计回调（tgpla_qq_members）
 */
public interface TgQQvipListener {
}
