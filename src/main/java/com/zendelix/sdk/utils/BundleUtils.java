/*
 * Writes values into a Bundle as JSON strings with the SDK's shared Jackson mapper and reads them
 * back into the requested type. put() serializes any object; each typed getter passes a
 * TypeReference to the private get(), so generic types such as List<Category> come back with their
 * element type rather than as plain maps. A value has to be read with the getter for the type it
 * was stored as.
 */
package com.zendelix.sdk.utils;

import android.os.Bundle;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.zendelix.sdk.api.ObjectMappers;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.ooi.RelatedOoi;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.verbose.Image;

import java.util.List;

/**
 * Keeps the SDK's objects in a {@link Bundle} as their JSON, e.g. for fragment arguments and saved
 * state. A missing key gives null.
 */
public final class BundleUtils {

    private BundleUtils() {
    }

    /**
     * Stores the object's JSON under the key; null removes the key. Returns the bundle.
     */
    public static Bundle put(Bundle bundle, String key, Object value) {
        if (value == null) {
            // Removing instead of storing anything means a later get() sees a missing key and
            // returns null.
            bundle.remove(key);
            return bundle;
        }
        try {
            bundle.putString(key, ObjectMappers.getSharedMapper().writeValueAsString(value));
        } catch (JsonProcessingException e) {
            // A value the mapper can't write fails at once with an unchecked exception, so callers
            // need no try block.
            throw new IllegalArgumentException("Can't store " + value.getClass().getName() + " in a bundle", e);
        }
        return bundle;
    }

    public static Bundle putCategories(Bundle bundle, String key, List<Category> categories) {
        return put(bundle, key, categories);
    }

    public static OoiSnippet getOoiSnippet(Bundle bundle, String key) {
        return get(bundle, key, new TypeReference<OoiSnippet>() {});
    }

    public static RelatedOoi getRelatedOoi(Bundle bundle, String key) {
        return get(bundle, key, new TypeReference<RelatedOoi>() {});
    }

    public static List<Image> getImages(Bundle bundle, String key) {
        return get(bundle, key, new TypeReference<List<Image>>() {});
    }

    public static List<Category> getCategories(Bundle bundle, String key) {
        return get(bundle, key, new TypeReference<List<Category>>() {});
    }

    public static Category getCategory(Bundle bundle, String key) {
        return get(bundle, key, new TypeReference<Category>() {});
    }

    public static ApiLocation getApiLocation(Bundle bundle, String key) {
        return get(bundle, key, new TypeReference<ApiLocation>() {});
    }

    public static BoundingBox getBoundingBox(Bundle bundle, String key) {
        return get(bundle, key, new TypeReference<BoundingBox>() {});
    }

    private static <T> T get(Bundle bundle, String key, TypeReference<T> type) {
        // A null bundle is treated like a missing key.
        String json = bundle != null ? bundle.getString(key) : null;
        if (json == null) {
            return null;
        }
        try {
            return ObjectMappers.getSharedMapper().readValue(json, type);
        } catch (JsonProcessingException e) {
            // JSON that can't be read as the requested type throws, naming the key, rather than
            // returning null.
            throw new IllegalStateException("Can't read " + key + " from a bundle", e);
        }
    }
}
