package com.zendelix.sdk.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collection helpers of the SDK (only those the data objects use so far).
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * An unmodifiable copy of the list, or null for null.
     */
    public static <T> List<T> safeCopy(List<T> list) {
        return list == null ? null : Collections.unmodifiableList(new ArrayList<>(list));
    }

    /**
     * An unmodifiable copy of the set that keeps its order, or null for null.
     */
    public static <T> Set<T> safeCopy(Set<T> set) {
        return set == null ? null : Collections.unmodifiableSet(new LinkedHashSet<>(set));
    }

    /**
     * A modifiable list holding the one item.
     */
    public static <T> List<T> wrap(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }
}
