/*
 * Recovers a numeric string from an encoded one by stripping, filtering and sampling its
 * characters, then undoing a linear transform.
 */
package com.soldano.report.toutiao;

import android.text.TextUtils;

/**
 * 解密规则：去掉末尾3位，只保留数字字符，再隔一位取一位，
 * 得到的数减3后除以5即为原值。
 */
class DecryptUtil {

    /**
     * 解密加密后的数字串
     */
    protected static String decrypt(String channelStr) {

        // Example: "5x8q3abc" drops "abc" to give "5x8q3", keeps the digits "583", takes indices 0
        // and 2 for "53", and (53 - 3) / 5 gives "10". An input shorter than 3 characters makes
        // substring throw, and a remainder with no digits makes parseInt throw.
        String testChannelStr = channelStr.substring(0, channelStr.length() - 3);
        testChannelStr = getNumberText(testChannelStr);
        testChannelStr = getJumpNumberText(testChannelStr);
        int res = Integer.parseInt(testChannelStr);
        res -= 3;
        // Integer division truncates, so a value not of the form 5n + 3 loses its remainder; for
        // example, 54 gives 51 / 5 = 10.
        res = res / 5;
        return String.valueOf(res);
    }

    private static String getNumberText(String str) {
        if (TextUtils.isEmpty(str)) {
            throw new RuntimeException("参数str不能为空");
        }
        String[] chars = str.split("");
        StringBuilder res = new StringBuilder("");
        for (String s : chars) {
            if (!(TextUtils.isEmpty(s) || !TextUtils.isDigitsOnly(s))) {
                res.append(s);
            }
        }
        return res.toString();
    }

    private static String getJumpNumberText(String str) {
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < str.length(); i += 2) {
            char c = str.charAt(i);
            res.append(c);
        }
        return res.toString();
    }
}
