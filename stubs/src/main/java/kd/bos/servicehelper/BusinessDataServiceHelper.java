// Stand-in for the host platform's API: reads the host's database, kept here in memory by
// primary key. An object matches when its header, or any one of its entry lines, meets every
// filter. A load with a select list gives only those fields and the id.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return STORE.getOrDefault(entityName, Collections.emptyMap()).values().stream()
                .filter(header -> linesOf(header).stream()
                        .anyMatch(line -> Arrays.stream(filters).allMatch(filter -> filter.test(header, line))))
                .map(found -> selectProperties == null ? found : found.select(selectProperties))
                .toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return STORE.getOrDefault(entityName, Collections.emptyMap()).get(pk);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return loadFromCache(entityName, null, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> byPk = new LinkedHashMap<>();
        for (DynamicObject found : load(entityName, selectProperties, filters)) {
            byPk.put(found.getPkValue(), found);
        }
        return byPk;
    }

    /** The entry lines of an object, or a single null where it has none. */
    public static List<DynamicObject> linesOf(DynamicObject header) {
        Object entry = header.get("entryentity");
        List<DynamicObject> lines = entry == null ? new ArrayList<>() : new ArrayList<>((DynamicObjectCollection) entry);
        if (lines.isEmpty()) {
            lines.add(null);
        }
        return lines;
    }
}
