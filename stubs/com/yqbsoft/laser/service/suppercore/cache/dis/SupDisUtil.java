/*
 * Replaces outside code (the platform's shared cache client, served by no registry): the members this project
 * calls. An in-process map of named maps does the cache's work here.
 */
package com.yqbsoft.laser.service.suppercore.cache.dis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SupDisUtil {
    private static final Map<String, Map<String, String>> MAPS = new ConcurrentHashMap<>();

    /** The value stored under key in the map named type, or null. */
    public static String getMap(String type, String key) {
        Map<String, String> map = MAPS.get(type);
        return map == null ? null : map.get(key);
    }

    /** Puts the whole map under the name type, in place of the one there. */
    public static void setMap(String type, Map<String, String> map) {
        MAPS.put(type, map);
    }
}
