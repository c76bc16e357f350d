// Stand-in for Firebase Realtime Database (a server): an immutable copy of the data at a location.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The value at a location, read as plain Java data or mapped to a model class. */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object tree;

    DataSnapshot(DatabaseReference ref, Object tree) {
        this.ref = ref;
        this.tree = tree;
    }

    @Nullable
    public String getKey() {
        return ref.getKey();
    }

    @NonNull
    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return tree != null;
    }

    /** String, Boolean, Long, Double, Map&lt;String, Object&gt;, List&lt;Object&gt; or null. */
    @Nullable
    public Object getValue() {
        return ClassMapper.toPlain(tree);
    }

    /** The value mapped to the class (public setters/fields; needs a no-argument constructor). */
    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType) {
        return ClassMapper.convert(tree, valueType);
    }

    @NonNull
    public DataSnapshot child(@NonNull String path) {
        DatabaseReference childRef = ref.child(path);
        return new DataSnapshot(childRef, Store.valueAt(tree, childRef.path().subList(ref.path().size(),
                childRef.path().size())));
    }

    public boolean hasChild(@NonNull String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return tree instanceof Map && !((Map<?, ?>) tree).isEmpty();
    }

    public long getChildrenCount() {
        return tree instanceof Map ? ((Map<?, ?>) tree).size() : 0;
    }

    /** The children in key order. */
    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (tree instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) tree).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
