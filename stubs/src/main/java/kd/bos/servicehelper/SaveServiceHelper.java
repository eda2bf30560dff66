// Stand-in for the host platform's API: keeps data objects in the in-memory store, replacing any
// with the same entity and primary key.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            BusinessDataServiceHelper.STORE.computeIfAbsent(object.getEntityName(), name -> new LinkedHashMap<>())
                    .put(object.getPkValue(), object);
        }
    }
}
