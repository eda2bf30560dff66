// Stand-in for the host platform's API: a form's data, its fields and grids in one data object.
package kd.bos.form;

import kd.bos.dataentity.entity.DynamicObject;

public class FormModel {
    private final DynamicObject dataEntity = new DynamicObject("form");

    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
    }

    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }
}
