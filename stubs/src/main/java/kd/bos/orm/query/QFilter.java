// Stand-in for the host platform's API: a condition on a field path, "=" or "in", with the
// conditions joined to it by and().
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> and = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        and.add(new QFilter(property, cp, value));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * Whether a data object, read with one of its entry lines (or none), meets this filter. A field
     * that is a literal, such as "1", stands for itself.
     */
    public boolean test(DynamicObject header, DynamicObject line) {
        Object actual = Character.isDigit(property.charAt(0)) ? property : read(header, line, property);
        boolean met = "in".equals(cp)
                ? ((Collection<?>) value).stream().anyMatch(one -> same(actual, one))
                : same(actual, value);
        return met && and.stream().allMatch(filter -> filter.test(header, line));
    }

    /**
     * The value of a field path: "entryentity.x" reads the given line, any other path the header;
     * a reference at the end of the path gives its primary key.
     */
    public static Object read(DynamicObject header, DynamicObject line, String path) {
        Object found = line != null && path.startsWith("entryentity.")
                ? line.get(path.substring("entryentity.".length()))
                : header.get(path);
        return found instanceof DynamicObject ? ((DynamicObject) found).getPkValue() : found;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        and.forEach(filter -> text.append(" and ").append(filter));
        return text.toString();
    }

    private static boolean same(Object actual, Object expected) {
        if (expected instanceof DynamicObject) {
            expected = ((DynamicObject) expected).getPkValue();
        }
        if (actual instanceof Number && expected instanceof Number) {
            return new BigDecimal(actual.toString()).compareTo(new BigDecimal(expected.toString())) == 0;
        }
        return Objects.equals(actual, expected);
    }
}
