package com.zendelix.showcase.map;

import androidx.annotation.Nullable;

import com.zendelix.sdk.objects.geojson.edit.Segment;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the map draws over its base map: snippets as points, contents with their paths, route
 * segments, each with the style its screen gave it, and the ids shown as selected. Screens edit a
 * copy through {@link Builder} and hand it back to the map interaction.
 */
public final class MapData {

    final Map<String, OoiSnippet> snippets;
    final Map<String, Object> snippetStyles;
    final Map<String, OoiSnippet> oois;
    final Map<String, Object> ooiStyles;
    final Map<Segment, Object> segments;
    final Set<String> hiddenIds;
    final Set<String> selectedIds;
    @Nullable
    final String selectedTitle;
    final int selectionStyle;

    private MapData(Builder builder) {
        snippets = Collections.unmodifiableMap(new LinkedHashMap<>(builder.snippets));
        snippetStyles = Collections.unmodifiableMap(new LinkedHashMap<>(builder.snippetStyles));
        oois = Collections.unmodifiableMap(new LinkedHashMap<>(builder.oois));
        ooiStyles = Collections.unmodifiableMap(new LinkedHashMap<>(builder.ooiStyles));
        segments = Collections.unmodifiableMap(new LinkedHashMap<>(builder.segments));
        hiddenIds = Collections.unmodifiableSet(new LinkedHashSet<>(builder.hiddenIds));
        selectedIds = Collections.unmodifiableSet(new LinkedHashSet<>(builder.selectedIds));
        selectedTitle = builder.selectedTitle;
        selectionStyle = builder.selectionStyle;
    }

    static MapData empty() {
        return new Builder(null).build();
    }

    /** The snippets and contents drawn, contents after snippets; hidden ones left out. */
    public List<OoiSnippet> getShownItems() {
        List<OoiSnippet> items = new ArrayList<>();
        for (OoiSnippet snippet : snippets.values()) {
            if (!hiddenIds.contains(snippet.getId())) {
                items.add(snippet);
            }
        }
        for (OoiSnippet ooi : oois.values()) {
            if (!hiddenIds.contains(ooi.getId()) && !snippets.containsKey(ooi.getId())) {
                items.add(ooi);
            }
        }
        return items;
    }

    public Set<String> getSelectedIds() {
        return selectedIds;
    }

    public Map<Segment, Object> getSegments() {
        return segments;
    }

    /** The first selected item that the map draws, or null. */
    @Nullable
    public OoiSnippet getSelectedItem() {
        for (String id : selectedIds) {
            OoiSnippet item = snippets.containsKey(id) ? snippets.get(id) : oois.get(id);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    public static final class Builder {
        private final Map<String, OoiSnippet> snippets = new LinkedHashMap<>();
        private final Map<String, Object> snippetStyles = new LinkedHashMap<>();
        private final Map<String, OoiSnippet> oois = new LinkedHashMap<>();
        private final Map<String, Object> ooiStyles = new LinkedHashMap<>();
        private final Map<Segment, Object> segments = new LinkedHashMap<>();
        private final Set<String> hiddenIds = new LinkedHashSet<>();
        private final Set<String> selectedIds = new LinkedHashSet<>();
        private String selectedTitle;
        private int selectionStyle = -1;

        Builder(@Nullable MapData source) {
            if (source != null) {
                snippets.putAll(source.snippets);
                snippetStyles.putAll(source.snippetStyles);
                oois.putAll(source.oois);
                ooiStyles.putAll(source.ooiStyles);
                segments.putAll(source.segments);
                hiddenIds.addAll(source.hiddenIds);
                selectedIds.addAll(source.selectedIds);
                selectedTitle = source.selectedTitle;
                selectionStyle = source.selectionStyle;
            }
        }

        public Builder resetSnippets() {
            snippets.clear();
            snippetStyles.clear();
            oois.clear();
            ooiStyles.clear();
            hiddenIds.clear();
            return this;
        }

        public Builder resetSegments() {
            segments.clear();
            return this;
        }

        /** Replaces the selection; null ids are left out, none clears it. */
        public Builder selectedIds(String... ids) {
            selectedIds.clear();
            for (String id : ids) {
                if (id != null) {
                    selectedIds.add(id);
                }
            }
            return this;
        }

        public Builder selectionStyle(int style) {
            selectionStyle = style;
            return this;
        }

        public Builder addSnippet(OoiSnippet snippet, @Nullable Object style) {
            snippets.put(snippet.getId(), snippet);
            snippetStyles.put(snippet.getId(), style);
            hiddenIds.remove(snippet.getId());
            return this;
        }

        public Builder addSegment(Segment segment, @Nullable Object style) {
            segments.put(segment, style);
            return this;
        }

        /** A content drawn with its path (a tour's or track's geometry). */
        public Builder addOoi(OoiSnippet ooi, @Nullable Object style) {
            oois.put(ooi.getId(), ooi);
            ooiStyles.put(ooi.getId(), style);
            hiddenIds.remove(ooi.getId());
            return this;
        }

        /** Adds the id to the selection. */
        public Builder selectId(@Nullable String id) {
            if (id != null) {
                selectedIds.add(id);
            }
            return this;
        }

        public Builder selectTitle(@Nullable String title) {
            selectedTitle = title;
            return this;
        }

        /** Draws the content with its path. */
        public Builder buildFromDetailed(OoiSnippet detailed) {
            return addOoi(detailed, null);
        }

        /** Draws the snippet, replacing an earlier one of the same id. */
        public Builder withSnippet(OoiSnippet snippet) {
            return addSnippet(snippet, snippetStyles.get(snippet.getId()));
        }

        /** Draws the snippet as the selected one. */
        public Builder build(OoiSnippet snippet) {
            return withSnippet(snippet).selectId(snippet.getId());
        }

        /** The same builder, for replacing the drawn elements. */
        public Builder getElementsBuilder() {
            return this;
        }

        /** Replaces the drawn snippets with the elements (null ones left out). */
        public Builder setElements(@Nullable List<? extends OoiSnippet> elements) {
            snippets.clear();
            snippetStyles.clear();
            if (elements != null) {
                for (OoiSnippet element : elements) {
                    if (element != null) {
                        addSnippet(element, null);
                    }
                }
            }
            return this;
        }

        Builder hide(String id) {
            hiddenIds.add(id);
            return this;
        }

        /** Replaces the drawn item of the snippet's id wherever it is drawn. */
        Builder update(OoiSnippet snippet) {
            if (oois.containsKey(snippet.getId())) {
                oois.put(snippet.getId(), snippet);
            } else {
                snippets.put(snippet.getId(), snippet);
            }
            hiddenIds.remove(snippet.getId());
            return this;
        }

        public MapData build() {
            return new MapData(this);
        }
    }
}
