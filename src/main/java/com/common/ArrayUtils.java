package com.common;

import java.util.Collection;

public class ArrayUtils {

    /** True for null or no elements. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
