// Stand-in for Firebase Realtime Database's DataSnapshot: an unchanging node of the in-memory
// tree at one reference. getValue gives a leaf as is (whole numbers Long, others Double), and
// children as a List when their keys are indexes (0, 1, ... with at most half missing), else as a
// Map.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DataSnapshot child(String path) {
        DatabaseReference child = ref.child(path);
        return new DataSnapshot(child, FirebaseDatabase.at(node, child.path, ref.path.length));
    }

    public Object getValue() {
        return plain(node);
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> children = (Map<?, ?>) node;
        boolean isList = true;
        int max = -1;
        for (Object key : children.keySet()) {
            Long index = FirebaseDatabase.index((String) key);
            if (index == null || index >= 2L * children.size()) {
                isList = false;
                break;
            }
            max = Math.max(max, index.intValue());
        }
        if (isList) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(plain(children.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> e : children.entrySet()) map.put((String) e.getKey(), plain(e.getValue()));
        return map;
    }
}
