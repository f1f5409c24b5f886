/* Replaces outside code (the platform's tool library, served by no registry): the members this project calls. */
package com.yqbsoft.laser.service.tool.util;

public class StringUtils {
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
