/*
 * Keeps one shared map from URL prefixes to lists of DomainBean entries, built from two JSON
 * objects: one holds arrays of bean JSON under each key, and the other maps the same keys to a
 * prefix. setDomainJson parses both objects and stores them in preferences, and init rebuilds the
 * map from those stored strings on a later start. getDomainBeans then picks the list for a request
 * URL by prefix match. Parsing and lookup are both synchronized on the instance, so a lookup never
 * sees a half-built map.
 */
package com.seldalor.http_common.bean;

import android.content.Context;
import android.text.TextUtils;

import com.seldalor.common_utils.HmLogUtils;
import com.seldalor.common_utils.PreferenceUtil;
import com.seldalor.dlhm_base.utils.GsonCreator;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainInfo {
    private static final String DLHM_DOMAIN_KEY = "dlhm_domain_key";
    private static final String DLHM_DOMAIN_OLD_HOST = "dlhm_domain_host";

    private static final DomainInfo INSTANCE = new DomainInfo();

    /**
     * Keys are prefix strings taken from mapHost values, not the JSON keys.
     */
    private Map<String, List<DomainInfo.DomainBean>> hostDomainLists = new HashMap<>();

    public static DomainInfo getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        String domainContent = PreferenceUtil.getString(context, DLHM_DOMAIN_KEY);
        String mapHostContent = PreferenceUtil.getString(context, DLHM_DOMAIN_OLD_HOST);
        try {
            // Both strings must be non-empty. Malformed JSON throws in the constructor before
            // parserDomain clears anything, so the map keeps its earlier contents.
            if (!TextUtils.isEmpty(domainContent) && !TextUtils.isEmpty(mapHostContent)) {
                parserDomain(new JSONObject(domainContent), new JSONObject(mapHostContent));
            } else {
                HmLogUtils.d("cache domain is empty");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setDomainJson(Context context, JSONObject json, JSONObject mapHost) {
        if (json != null) {
            // The map is parsed before anything is persisted. A null json leaves both the map and
            // the preferences untouched.
            parserDomain(json, mapHost);
            PreferenceUtil.putString(context, DLHM_DOMAIN_KEY, json.toString());
            PreferenceUtil.putString(context, DLHM_DOMAIN_OLD_HOST, mapHost.toString());
        }
    }

    private synchronized void parserDomain(JSONObject contentObject, JSONObject mapHost) {
        try {
            JSONArray serverDomainArray;
            // After a JSONException partway through, the map keeps only the entries built before
            // it.
            hostDomainLists.clear();
            String mapKey;
            List<DomainBean> domainBeans;
            Gson gson = GsonCreator.create();
            // Only keys listed in mapHost are read. Content keys without a mapping are ignored,
            // and mapped keys with no array are skipped. For example, mapHost {k: P} with content
            // k holding two bean strings yields P → two beans.
            for (Iterator<String> it = mapHost.keys(); it.hasNext(); ) {
                mapKey = it.next();
                serverDomainArray = contentObject.optJSONArray(mapKey);
                if (serverDomainArray != null) {
                    domainBeans = new ArrayList<>();
                    for (int i = 0; i < serverDomainArray.length(); i++) {
                        DomainInfo.DomainBean domainBean = gson.fromJson(serverDomainArray.getString(i), DomainInfo.DomainBean.class);
                        domainBeans.add(domainBean);
                    }
                    hostDomainLists.put(mapHost.optString(mapKey), domainBeans);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized List<DomainInfo.DomainBean> getDomainBeans(String curUrl) {
        List<DomainInfo.DomainBean> list = null;
        if (hostDomainLists.size() != 0 && !TextUtils.isEmpty(curUrl)) {
            // When several prefixes match, the one returned depends on HashMap iteration order,
            // not prefix length.
            for (String url : hostDomainLists.keySet()) {
                if (curUrl.startsWith(url)) {
                    list = hostDomainLists.get(url);
                    break;
                }
            }
        }
        // The result is null when the map is empty, the URL is empty, or nothing matches.
        // Otherwise it is the stored list itself, not a copy.
        return list;
    }

    public static class DomainBean {
        public String url;
        public String host;

        public DomainBean(String url, String host) {
            this.url = url;
            this.host = host;
        }

    }
}
