/*
 * Null-safe emptiness check: true for a null list or a list with zero elements.
 */
package com.prilario.guides.app.utils;

import java.util.List;

public class ListUtil {

    public static boolean isNullOrEmpty(List list) {
        return list == null || list.size() == 0;
    }
}
