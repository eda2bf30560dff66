// Stand-in for the host platform's API: one item of a report filter.
package kd.bos.entity.report;

public class FilterItemInfo {
    private Object value;

    public FilterItemInfo(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
