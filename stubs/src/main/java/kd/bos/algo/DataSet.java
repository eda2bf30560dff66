// Stand-in for the host platform's API: the rows that ORM.queryDataSet gives, read once in order.
package kd.bos.algo;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterator<Row> {
    private Iterator<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows.iterator();
    }

    @Override
    public boolean hasNext() {
        return rows.hasNext();
    }

    @Override
    public Row next() {
        return rows.next();
    }

    /** Releases the rows; the data set reads as empty afterwards. */
    public void close() {
        rows = Collections.emptyIterator();
    }
}
