// Stand-in for the module base's API: the base of the module's form plug-ins.
package kd.occ.ocbase.formplugin.base;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;

public class OcbaseBasePlugin extends AbstractFormPlugin {
    /** The primary key of the F7 field's value, or null when none is chosen. */
    public Object getF7PKValue(String key) {
        Object value = getModel().getValue(key);
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : null;
    }
}
