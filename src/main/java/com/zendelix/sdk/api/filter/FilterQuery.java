package com.zendelix.sdk.api.filter;

import com.zendelix.sdk.api.GetQuery;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.search.SearchType;

import java.util.Collections;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Pair;

/**
 * A search filter: text, content types, categories, regions, a box, a point, sort order and the
 * filter settings' own parameters (single values, multiple values, or a range as two values).
 * Parameters the user removed are kept by name, so that defaults are not applied again.
 */
public abstract class FilterQuery extends GetQuery {

    public enum ParameterName {
        QUERY("q"),
        TYPE("type"),
        CATEGORY("category"),
        REGION("region"),
        BOUNDING_BOX("bbox"),
        LATITUDE("lat"),
        LONGITUDE("lon"),
        FULLY_TRANSLATED_LANGUAGE("fullyTranslatedLang");

        public final String mRawValue;

        ParameterName(String rawValue) {
            mRawValue = rawValue;
        }
    }

    /** The units that quantities in filter settings and route instructions are given in. */
    public enum QuantityFormat {
        METRIC, IMPERIAL
    }

    private final Set<String> mRemovedParameters;

    protected FilterQuery(Builder<?, ?> builder) {
        super(builder);
        mRemovedParameters = Collections.unmodifiableSet(new LinkedHashSet<>(builder.mRemovedParameters));
    }

    public String getQuery() {
        return getStringValue(ParameterName.QUERY.mRawValue);
    }

    public Set<SearchType> getTypes() {
        Set<SearchType> types = new LinkedHashSet<>();
        for (String value : getStringValuesSet(ParameterName.TYPE.mRawValue)) {
            SearchType type = SearchType.from(value);
            if (type != null) {
                types.add(type);
            }
        }
        return types;
    }

    public Set<String> getCategories() {
        return getStringValuesSet(ParameterName.CATEGORY.mRawValue);
    }

    public Set<String> getRegions() {
        return getStringValuesSet(ParameterName.REGION.mRawValue);
    }

    public Set<String> getFullyTranslatedLanguages() {
        return getStringValuesSet(ParameterName.FULLY_TRANSLATED_LANGUAGE.mRawValue);
    }

    /** The box "west,south,east,north", or null. */
    public BoundingBox getBoundingBox() {
        String[] values = split(ParameterName.BOUNDING_BOX.mRawValue);
        if (values.length != 4) {
            return null;
        }
        double[] flat = new double[4];
        for (int i = 0; i < 4; i++) {
            flat[i] = Double.parseDouble(values[i]);
        }
        return BoundingBox.create(flat);
    }

    public double getDoubleValue(String name, double defaultValue) {
        String value = getStringValue(name);
        try {
            return value != null ? Double.parseDouble(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** A range parameter's bounds ("from,to"), or null when the parameter is no range. */
    public Pair<String, String> getStringRange(String name) {
        String[] values = split(name);
        return values.length == 2 ? new Pair<>(values[0], values[1]) : null;
    }

    /** The parameter's values as sent: joined with "," and split again. */
    private String[] split(String name) {
        List<String> values = getStringValues(name);
        return values == null ? new String[0] : String.join(",", values).split(",", -1);
    }

    /**
     * An activity-scale parameter's ranges per difficulties group; each value is written
     * "group:from:to". Null when the parameter is not set.
     */
    public Map<String, Pair<String, String>> getActivityScaleValues(String name) {
        List<String> values = getStringValues(name);
        if (values == null) {
            return null;
        }
        Map<String, Pair<String, String>> ranges = new LinkedHashMap<>();
        for (String value : values) {
            String[] parts = value.split(":", -1);
            if (parts.length == 3) {
                ranges.put(parts[0], new Pair<>(parts[1], parts[2]));
            }
        }
        return ranges;
    }

    public Set<String> getRemovedParameters() {
        return mRemovedParameters;
    }

    public abstract static class Builder<B extends Builder<B, Q>, Q extends FilterQuery> extends GetQueryBuilder<B, Q> {

        private final Set<String> mRemovedParameters = new LinkedHashSet<>();

        public Builder() {
        }

        public Builder(Q query) {
            super(query);
            mRemovedParameters.addAll(((FilterQuery) query).mRemovedParameters);
        }

        public B query(String query) {
            return set(ParameterName.QUERY.mRawValue, query);
        }

        /** The region of this id; null removes it. */
        public B region(String regionId) {
            return set(ParameterName.REGION.mRawValue, regionId);
        }

        /** Limits the results to the box (written as {@link BoundingBox#asFlatArray()}); null removes it. */
        public B boundingBox(BoundingBox box) {
            if (box == null) {
                return set(ParameterName.BOUNDING_BOX.mRawValue, (String) null);
            }
            double[] flat = box.asFlatArray();
            StringBuilder value = new StringBuilder();
            for (double v : flat) {
                value.append(value.length() == 0 ? "" : ",").append(v);
            }
            return set(ParameterName.BOUNDING_BOX.mRawValue, value.toString());
        }

        public B type(SearchType type) {
            return set(ParameterName.TYPE.mRawValue, type != null ? type.mRawValue : null);
        }

        public B categories(String... categories) {
            return set(ParameterName.CATEGORY.mRawValue, new LinkedHashSet<>(java.util.Arrays.asList(categories)));
        }

        /** An empty code clears the language; null removes the parameter. */
        public B fullyTranslatedLanguage(String languageCode) {
            if ("".equals(languageCode)) return set(ParameterName.FULLY_TRANSLATED_LANGUAGE.mRawValue, new LinkedHashSet<String>());
            return set(ParameterName.FULLY_TRANSLATED_LANGUAGE.mRawValue, languageCode);
        }

        /** A range from..to. */
        public B set(String name, String from, String to) {
            mRemovedParameters.remove(name);
            return set(name, from + "," + to);
        }

        /** Removes the parameter and remembers that the user removed it. */
        public B remove(String name) {
            mRemovedParameters.add(name);
            return set(name, (String) null);
        }

        /** The categories of these ids; an empty set clears the category filter. */
        public B categories(Collection<String> categories) {
            return set(ParameterName.CATEGORY.mRawValue, categories == null || categories.isEmpty() ? null : new LinkedHashSet<>(categories));
        }

        /** Sets the range of the difficulties group, replacing an earlier one of the group. */
        public B addActivityScaleParameterValue(String name, String groupId, String from, String to) {
            removeActivityScaleParameterValue(name, groupId);
            return addMultiValueParameterValue(name, groupId + ":" + from + ":" + to);
        }

        public B removeActivityScaleParameterValue(String name, String groupId) {
            Set<String> values = current(name);
            values.removeIf(value -> value.startsWith(groupId + ":"));
            return set(name, values.isEmpty() ? null : values);
        }

        public B addMultiValueParameterValue(String name, String value) {
            Set<String> values = current(name);
            values.add(value);
            mRemovedParameters.remove(name);
            return set(name, values);
        }

        public B removeMultiValueParameterValue(String name, String value) {
            Set<String> values = current(name);
            values.remove(value);
            return set(name, values.isEmpty() ? null : values);
        }

        private Set<String> current(String name) {
            List<String> values = values(name);
            return values != null ? new LinkedHashSet<>(values) : new LinkedHashSet<>();
        }
    }
}
