/*
 * Copies a string-keyed map into a TreeMap ordered by the keys' natural String order. It returns
 * null rather than an empty map when the input is null or empty.
 */
package com.seldalor.common_utils;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class MapUtil {

    public static Map<String, Object> sortMapByKey(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        Map<String, Object> sortMap = new TreeMap<String, Object>(
                new MapKeyComparator());

        sortMap.putAll(map);

        return sortMap;
    }

    static class MapKeyComparator implements Comparator<String> {

        @Override
        public int compare(String key1, String key2) {

            return key1.compareTo(key2);
        }
    }



}
