package com.zendelix.sdk.utils;

import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.Identifiable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collection helpers of the SDK. The set operations keep the order of their first argument.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * An unmodifiable copy of the list; null gives an empty list (the objects' list getters, such
     * as images or documents, are read as lists where the JSON has none).
     */
    public static <T> List<T> safeCopy(List<T> list) {
        return list == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(list));
    }

    /**
     * A copy of the set that keeps its order; null gives an empty one. The caller may add to it (the
     * map download adds this device to an offline map's devices).
     */
    public static <T> Set<T> safeCopy(Set<T> set) {
        return set == null ? new LinkedHashSet<>() : new LinkedHashSet<>(set);
    }

    /**
     * A modifiable list holding the one item.
     */
    public static <T> List<T> wrap(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    /**
     * A modifiable set holding the one item.
     */
    public static <T> Set<T> wrapInSet(T item) {
        Set<T> set = new LinkedHashSet<>();
        set.add(item);
        return set;
    }

    /**
     * The set, or an empty one for null.
     */
    public static <T> Set<T> safe(Set<T> set) {
        return set == null ? Collections.emptySet() : set;
    }

    /**
     * Removes the null entries of the list in place.
     */
    public static <T> void removeNulls(List<T> list) {
        list.removeAll(Collections.singleton(null));
    }

    /**
     * The ids of the objects in their order; null gives an empty list.
     */
    public static List<String> asIdList(Collection<? extends Identifiable> items) {
        List<String> ids = new ArrayList<>();
        if (items != null) {
            for (Identifiable item : items) {
                ids.add(item.getId());
            }
        }
        return ids;
    }

    public static Set<String> asIdSet(Collection<? extends Identifiable> items) {
        return new LinkedHashSet<>(asIdList(items));
    }

    /**
     * Bare id objects for the ids, in their order; null gives an empty list.
     */
    public static List<IdObject> asIdObjectList(Collection<String> ids) {
        List<IdObject> objects = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) {
                objects.add(IdObject.builder().id(id).build());
            }
        }
        return objects;
    }

    /**
     * The items of a that are not in b.
     */
    public static <T> Set<T> subtraction(Collection<T> a, Collection<T> b) {
        Set<T> result = new LinkedHashSet<>(a);
        result.removeAll(new HashSet<>(b));
        return result;
    }

    /**
     * The items of a that are also in b.
     */
    public static <T> Set<T> intersection(Collection<T> a, Collection<T> b) {
        Set<T> result = new LinkedHashSet<>(a);
        result.retainAll(new HashSet<>(b));
        return result;
    }

    public static <T> Set<T> union(Collection<T> a, Collection<T> b) {
        Set<T> result = new LinkedHashSet<>(a);
        result.addAll(b);
        return result;
    }

    /**
     * The list in consecutive parts of at most size items, e.g. 25 ids by 10 give 10, 10 and 5.
     */
    public static <T> List<List<T>> splitBy(Collection<T> items, int size) {
        List<T> list = new ArrayList<>(items);
        List<List<T>> parts = new ArrayList<>();
        for (int start = 0; start < list.size(); start += size) {
            parts.add(new ArrayList<>(list.subList(start, Math.min(list.size(), start + size))));
        }
        return parts;
    }
}
