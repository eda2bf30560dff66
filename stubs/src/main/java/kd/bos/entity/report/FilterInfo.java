// Stand-in for the host platform's API: a report's filter items by key. A text item left empty
// reads as "", an absent date or F7 item as null.
package kd.bos.entity.report;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class FilterInfo {
    private final Map<String, FilterItemInfo> items = new HashMap<>();

    public void addFilterItem(String key, Object value) {
        items.put(key, new FilterItemInfo(value));
    }

    public FilterItemInfo getFilterItem(String key) {
        return items.get(key);
    }

    public String getString(String key) {
        Object value = getValue(key);
        return value == null ? "" : value.toString();
    }

    public Date getDate(String key) {
        return (Date) getValue(key);
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) getValue(key);
    }

    private Object getValue(String key) {
        FilterItemInfo item = items.get(key);
        return item == null ? null : item.getValue();
    }
}
