/*
 * Reads the XML game configuration from assets into a Bundle in one pass over pull-parser events.
 * It remembers the element currently open and stores that element's non-blank text under its name.
 * The CONFIG_NODE constants name the expected tags, but getGameInfo stores any element it meets
 * and uses packtype only to choose the int type.
 */
package com.soldano.common;

import android.content.Context;
import android.os.Bundle;

import com.peltetra.utils.LogUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;

/**
 * 游戏参数配置（assets/gameinfo.config，XML）
 */
public class InfoConfigHelper {
    public static final String CONFIG_FILE_NAME = "gameinfo.config";

    public static final String CONFIG_NODE_VERSION = "version";
    public static final String CONFIG_NODE_GAMEID = "gameid";
    public static final String CONFIG_NODE_PLATFORM = "platform";
    public static final String CONFIG_NODE_AREA = "area";
    public static final String CONFIG_NODE_ADTYPE = "adtype";
    public static final String CONFIG_NODE_PKID = "pkid";
    public static final String CONFIG_NODE_LID = "lid";
    public static final String CONFIG_NODE_CO_SUFFIX = "co_suffix";
    public static final String CONFIG_NODE_APPID = "appid";
    public static final String CONFIG_NODE_PCID = "pcid";
    public static final String CONFIG_NODE_CHANNEL = "channel";
    public static final String CONFIG_NODE_ADID = "adid";
    public static final String CONFIG_NODE_PACKTYPE = "packtype";

    /**
     * Each element holding text becomes a Bundle entry under its tag name, packtype as int.
     * Returns null when the file cannot be read.
     */
    public static Bundle getGameInfo(Context context) {
        Bundle bundle = new Bundle();
        try (InputStream in = context.getAssets().open(CONFIG_FILE_NAME)) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding lets the parser detect the encoding from the XML declaration or byte
            // order.
            parser.setInput(in, null);
            String name = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    name = parser.getName();
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Clearing the name on every end tag keeps text that follows a closing tag,
                    // such as text in a parent between its children, from being stored under the
                    // child's name.
                    name = null;
                } else if (eventType == XmlPullParser.TEXT && name != null && !parser.isWhitespace()) {
                    // Whitespace-only text, such as indentation between tags, was skipped above; a
                    // repeated tag overwrites the earlier value.
                    if (CONFIG_NODE_PACKTYPE.equals(name)) {
                        // Text such as " 3 " trims to 3. Text that isn't an integer throws
                        // NumberFormatException, which the catch turns into a null result for the
                        // whole file.
                        bundle.putInt(name, Integer.parseInt(parser.getText().trim()));
                    } else {
                        bundle.putString(name, parser.getText().trim());
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            LogUtil.e("InfoConfigHelper", "读取游戏参数配置失败", e);
            return null;
        }
        return bundle;
    }
}
