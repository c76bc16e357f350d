// Stand-in for Firebase Realtime Database (a server): an immutable copy of the data at a location.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object tree;

    DataSnapshot(String key, Object tree) {
        this.key = key;
        this.tree = tree;
    }

    public String getKey() {
        return key;
    }

    /** String, Boolean, Long, Double, an unmodifiable sorted Map, or null. */
    public Object getValue() {
        return tree;
    }

    /** The value mapped to a model class through its public setters or fields (see ClassMapper). */
    public <T> T getValue(Class<T> valueType) {
        return ClassMapper.fromTree(tree, valueType);
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (tree instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) tree).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }
}
