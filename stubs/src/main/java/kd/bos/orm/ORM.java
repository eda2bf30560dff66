// Stand-in for the host platform's API: queries the in-memory store as rows, one row per entry
// line with the header values repeated (an object with no lines gives one row).
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Builds rows from the in-memory store, one for each header and entry line pair that meets every
 * filter, optionally sorted by one field, where the platform's ORM runs the query against its
 * database.
 */
public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return queryDataSet(algoKey, entityName, selectFields, filters, null);
    }

    /** selectFields is a comma list of "path [alias]"; orderBy is "field [asc|desc]". */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject[]> found = new ArrayList<>();
        for (DynamicObject header : BusinessDataServiceHelper.load(entityName, null, new QFilter[0])) {
            for (DynamicObject line : BusinessDataServiceHelper.linesOf(header)) {
                if (Arrays.stream(filters).allMatch(filter -> filter.test(header, line))) {
                    found.add(new DynamicObject[]{header, line});
                }
            }
        }
        if (orderBy != null) {
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DynamicObject[]> byField = Comparator.comparing(
                    pair -> (Comparable) QFilter.read(pair[0], pair[1], order[0]),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            found.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? byField.reversed() : byField);
        }
        List<Row> rows = new ArrayList<>();
        for (DynamicObject[] pair : found) {
            Row row = new Row();
            for (String field : selectFields.split(",")) {
                String[] pathAndAlias = field.trim().split("\\s+");
                row.put(pathAndAlias[pathAndAlias.length - 1], QFilter.read(pair[0], pair[1], pathAndAlias[0]));
            }
            rows.add(row);
        }
        return new DataSet(rows);
    }
}
