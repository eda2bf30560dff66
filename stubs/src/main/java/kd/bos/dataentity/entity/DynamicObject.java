// Stand-in for the host platform's API: a data object of an entity, its values by name.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();
    /** The properties a load with a select list gave, or null when every property is there. */
    private Set<String> loaded;

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    /**
     * The value of a name. A dotted name walks the references, reading an entry collection at its
     * first line; a name ending in "_id" reads the primary key of that reference. A property that a
     * load left out throws.
     */
    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        if (loaded != null && !loaded.contains(name.split("\\.")[0].replaceFirst("_id$", ""))) {
            throw new IllegalArgumentException("Property " + name + " of " + entityName + " was not loaded");
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObjectCollection) {
                List<DynamicObject> lines = (DynamicObjectCollection) head;
                head = lines.isEmpty() ? null : lines.get(0);
            }
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        if (name.endsWith("_id")) {
            Object reference = get(name.substring(0, name.length() - 3));
            return reference instanceof DynamicObject ? ((DynamicObject) reference).getPkValue() : null;
        }
        return null;
    }

    /** A copy with the id and the listed properties only, as a load with that select list gives. */
    public DynamicObject select(String properties) {
        DynamicObject copy = new DynamicObject(entityName);
        copy.loaded = new HashSet<>(Arrays.asList(("id," + properties).split("\\s*,\\s*")));
        for (String name : copy.loaded) {
            copy.values.put(name, get(name));
        }
        return copy;
    }

    public Object getPkValue() {
        return get("id");
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0 : ((Number) value).longValue();
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, key -> new DynamicObjectCollection());
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
