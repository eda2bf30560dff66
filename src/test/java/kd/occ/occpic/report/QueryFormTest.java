/*
 * Checks the grid that the query form's "query" operation fills from the sample data. Each test
 * reloads the sample first, so edits made by one test never reach the next. Each test opens a
 * form, may set filter fields on its model, runs query and reads named columns of the returned
 * entry lines. Amounts are compared by value through assertAmount. Tests that edit a loaded
 * pre-budget line expect the query to read that same object, since no save follows the edit.
 */
package kd.occ.occpic.report;

import static kd.occ.occpic.report.RebateReportExample.date;
import static kd.occ.occpic.report.RebateReportExample.openQueryForm;
import static kd.occ.occpic.report.RebateReportExample.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Job 1: the query form (RebatePreReportPlugin, operation "query"). */
class QueryFormTest {
    @BeforeEach
    void loadSample() {
        RebateReportExample.loadSampleData();
    }

    @Test
    void queryFillsMonthlyLinesThenPreBudgetLines() {
        List<DynamicObject> grid = query(openQueryForm());
        // The expected order puts the two monthly lines first, November's PB-002 ahead of
        // October's PB-001. The pre-budget lines follow: PB-002 (created 2 September) ahead of
        // PB-001 (created 1 September).
        assertEquals(Arrays.asList("PB-002", "PB-001", "PB-002", "PB-001"), column(grid, "billno"));
        DynamicObject october = grid.get(1);
        assertEquals("2026-10", october.get("monthlyperiod"));
        assertEquals("Credit note", october.get("paytype"));
        // 137.17 is the adjustrrnotaxamount stored on the October accrual line, so the monthly
        // line's untaxed amount is expected exactly as stored.
        assertAmount("137.17", october.get("adjustrebateamountnotax"));
        DynamicObject asia = grid.get(3);
        assertEquals("Credit note", asia.get("paytype"));
        assertEquals("USD", asia.getDynamicObject("rpprecurrency").get("number"));
        assertEquals("PCS", asia.getDynamicObject("unitid").get("number"));
        // The Asia bill has istax and isbudgetfinish true and profitrate 12.5, which the grid is
        // expected to show as "Y", "Y" and "12.50%".
        assertEquals(Arrays.asList("Y", "Y", "12.50%"),
                Arrays.asList(asia.get("istax"), asia.get("isbudgetfinishend"), asia.get("profitrate")));
        // Matches rebateamount 600 divided by proconsignqty 100 on the PB-001 line.
        assertAmount("6.00", asia.get("perunamount"));
        assertAmount("500", asia.get("entrebateamount"));
        assertAmount("500", asia.get("adjustrebateamount"));
        // The Europe pre-budget line has no row in the statement link table, so it is expected to
        // get no payment type.
        assertNull(grid.get(2).get("paytype"));
    }

    @Test
    void chosenMonthReadsOnlyThatMonthAndNoPreBudgetLines() {
        RebatePreReportPlugin form = openQueryForm();
        form.getModel().setValue("monthlydate", date(2026, 10, 15));
        List<DynamicObject> grid = query(form);
        // A single expected value also fixes the grid at one line, so neither the November accrual
        // nor any pre-budget line may appear.
        assertEquals(Arrays.asList("2026-10"), column(grid, "monthlyperiod"));
    }

    @Test
    void secondQueryReplacesTheGrid() {
        RebatePreReportPlugin form = openQueryForm();
        query(form);
        // Four rather than eight: the second run must replace the first run's lines, not append to
        // them.
        assertEquals(4, query(form).size());
    }

    @Test
    void billNumberNarrowsBothSources() {
        RebatePreReportPlugin form = openQueryForm();
        form.getModel().setValue("search_billno", "PB-001");
        List<DynamicObject> grid = query(form);
        assertEquals(Arrays.asList("PB-001", "PB-001"), column(grid, "billno"));
        // The monthly line (October) is expected before the pre-budget line, whose month is empty.
        assertEquals(Arrays.asList("2026-10", null), column(grid, "monthlyperiod"));
    }

    @Test
    void chinaTakesThirteenPercentTaxOtherCountriesNone() {
        List<DynamicObject> grid = query(openQueryForm());
        DynamicObject china = grid.get(3);
        assertEquals("13%", china.get("taxrate"));
        // 442.48 matches 500 divided by 1.13, the 13 percent of the China line; under Germany's 0
        // percent below, the 300 stays as it is.
        assertAmount("442.48", china.get("prosaleamountistax"));
        assertAmount("442.48", china.get("adjustrebateamountnotax"));
        DynamicObject germany = grid.get(2);
        assertEquals("0%", germany.get("taxrate"));
        assertAmount("300", germany.get("prosaleamountistax"));
    }

    @Test
    void zeroQuantityLineStaysWithoutPerUnitAmount() {
        // With proconsignqty 0 the per-unit amount (600 / 100 = 6 on PB-001) is expected to stay
        // empty, while the adjusted rebate amount still comes out as 300.
        BusinessDataServiceHelper.loadSingle(102L, "occpic_rebateprebudget")
                .getDynamicObjectCollection("entryentity").get(0).set("proconsignqty", 0);
        DynamicObject europe = query(openQueryForm()).get(2);
        assertEquals("PB-002", europe.get("billno"));
        assertNull(europe.get("perunamount"));
        assertAmount("300", europe.get("adjustrebateamount"));
    }

    @Test
    void emptyTaxFlagRateAndAmountReadAsNoAndZero() {
        DynamicObject line = BusinessDataServiceHelper.loadSingle(102L, "occpic_rebateprebudget")
                .getDynamicObjectCollection("entryentity").get(0);
        line.set("istax", null);
        line.set("profitrate", null);
        line.set("hasbudgetamount", null);
        // Index 2 is the Europe pre-budget line, by the order fixed in the first test.
        DynamicObject europe = query(openQueryForm()).get(2);
        assertEquals(Arrays.asList("N", "0.00%"), Arrays.asList(europe.get("istax"), europe.get("profitrate")));
        // With hasbudgetamount empty, nothing is taken off the rebate amount of 300.
        assertAmount("300", europe.get("entrebateamount"));
        assertAmount("300", europe.get("adjustrebateamountnotax"));
    }

    /**
     * Nulls are kept, so a line without the field shows null in its place in the column.
     */
    static List<Object> column(List<DynamicObject> rows, String field) {
        return rows.stream().map(row -> row.get(field)).collect(Collectors.toList());
    }

    /**
     * compareTo ignores scale, so "6.00" equals 6. A value that is not a BigDecimal fails with
     * ClassCastException, and a null one fails with NullPointerException, rather than with an
     * assertion message.
     */
    static void assertAmount(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual), expected + " <> " + actual);
    }
}
