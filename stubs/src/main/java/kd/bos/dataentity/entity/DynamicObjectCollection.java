// Stand-in for the host platform's API: the entry lines of a data object.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    public DynamicObject addNew() {
        DynamicObject line = new DynamicObject("entryentity");
        add(line);
        return line;
    }
}
