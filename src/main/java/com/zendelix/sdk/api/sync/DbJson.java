package com.zendelix.sdk.api.sync;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zendelix.sdk.api.ObjectMappers;

/**
 * Converts objects to and from the JSON kept in the local store.
 */
public class DbJson {

    private final ObjectMapper mapper = ObjectMappers.getSharedMapper();

    public ObjectNode asJson(Object object) {
        return mapper.valueToTree(object);
    }

    /**
     * With nullOnError, JSON that does not read as the class gives null instead of an exception.
     */
    public <T> T fromJson(ObjectNode json, Class<T> clazz, boolean nullOnError) {
        try {
            return mapper.treeToValue(json, clazz);
        } catch (Exception e) {
            if (!nullOnError) {
                throw new IllegalArgumentException(e);
            }
            return null;
        }
    }
}
