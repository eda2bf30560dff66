/*
 * Runs the report end to end through runReport on freshly loaded sample data and checks the rows
 * after processRowData. reportParam(null) gives pre-budget mode: one row per pre-budget bill, with
 * amounts worked out against the linked statement. A date gives monthly mode: that month's
 * accruals, with only the flags filled in. Other tests edit the filter or a loaded line before the
 * run to check blank and empty inputs.
 */
package kd.occ.occpic.report;

import static kd.occ.occpic.report.QueryFormTest.assertAmount;
import static kd.occ.occpic.report.QueryFormTest.column;
import static kd.occ.occpic.report.RebateReportExample.date;
import static kd.occ.occpic.report.RebateReportExample.openReport;
import static kd.occ.occpic.report.RebateReportExample.reportParam;
import static kd.occ.occpic.report.RebateReportExample.runReport;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Jobs 2 and 3: the report (RebateRep with RebateQueryRep) in pre-budget and monthly mode. */
class RebateReportTest {
    @BeforeEach
    void loadSample() {
        RebateReportExample.loadSampleData();
    }

    @Test
    void preBudgetModeDerivesTheAmountsFromTheLinkedStatement() throws Throwable {
        List<DynamicObject> rows = runReport(openReport(), reportParam(null));
        // Unlike the query form, the report is expected to list PB-001 before PB-002.
        assertEquals(Arrays.asList("PB-001", "PB-002"), column(rows, "billno"));
        DynamicObject asia = rows.get(0);
        assertEquals(Arrays.asList("Y", "Y", "Credit note", "13%"), Arrays.asList(asia.get("istax"),
                asia.get("isbudgetfinishend"), asia.get("paytype"), asia.get("taxrate")));
        // Field/expected pairs, read two at a time below. actualunitrebate 2.5 is the statement
        // line's value, not the bill's 2; perunamount 6 is 600 over 100; and 442.48 matches 500
        // divided by 1.13 under China's 13 percent.
        String[] expected = {"actualunitrebate", "2.5", "perunamount", "6", "effectadjustamount", "190",
                "effectamount", "410", "settleadjustamount", "175", "enthasbudgetamount", "-75",
                "entrebateamount", "485", "prosaleamountistax", "429.21", "adjustrebateamount", "500",
                "adjustrebateamountnotax", "442.48"};
        for (int i = 0; i < expected.length; i += 2) {
            assertAmount(expected[i + 1], asia.get(expected[i]));
        }
        DynamicObject europe = rows.get(1);
        assertEquals(Arrays.asList("N", "N", "0%"),
                Arrays.asList(europe.get("istax"), europe.get("isbudgetfinishend"), europe.get("taxrate")));
    }

    @Test
    void monthlyModeListsThatMonthAndOnlySetsTheFlags() throws Throwable {
        // Only PB-002 has an accrual in November 2026, so it is expected as the only row.
        List<DynamicObject> rows = runReport(openReport(), reportParam(date(2026, 11, 20)));
        assertEquals(Arrays.asList("PB-002"), column(rows, "billno"));
        DynamicObject november = rows.get(0);
        // The flags follow the November line's istax false and isbudgetfinish true.
        assertEquals(Arrays.asList("N", "Y"), Arrays.asList(november.get("istax"), november.get("isbudgetfinishend")));
        // Null rather than zero: in monthly mode these amounts are expected to stay unset.
        assertNull(november.get("effectamount"));
        assertNull(november.get("taxrate"));
    }

    @Test
    void billWithoutLinkedStatementGetsSettleAdjustmentZero() throws Throwable {
        DynamicObject europe = runReport(openReport(), reportParam(null)).get(1);
        assertNull(europe.get("paytype"));
        // With no link row there is no statement to draw from, and both amounts are expected as 0
        // rather than null.
        assertAmount("0", europe.get("settleadjustamount"));
        assertAmount("0", europe.get("enthasbudgetamount"));
    }

    @Test
    void emptyProfitRateAndAmountReadAsZero() throws Throwable {
        DynamicObject line = BusinessDataServiceHelper.loadSingle(102L, "occpic_rebateprebudget")
                .getDynamicObjectCollection("entryentity").get(0);
        // Edited in place without a save; the report is expected to read this same object.
        line.set("profitrate", null);
        line.set("hasbudgetamount", null);
        DynamicObject europe = runReport(openReport(), reportParam(null)).get(1);
        // The tax rate is expected to follow the country, Germany here, so it stays 0% when
        // profitrate is null.
        assertEquals("0%", europe.get("taxrate"));
        assertAmount("300", europe.get("entrebateamount"));
        assertAmount("300", europe.get("adjustrebateamountnotax"));
    }

    @Test
    void blankBillNumberAddsNoCondition() throws Throwable {
        ReportQueryParam param = reportParam(null);
        // Two spaces only, which must count as no bill number rather than as a search for blanks.
        param.getFilter().addFilterItem("search_billno", "  ");
        assertEquals(2, runReport(openReport(), param).size());
    }

    @Test
    void beforeQuerySetsBudgetFinishedFilterToZero() throws Throwable {
        ReportQueryParam param = reportParam(null);
        runReport(openReport(), param);
        // beforeQuery changes the caller's param in place, so the 1 set by reportParam is expected
        // to read 0 afterwards.
        assertEquals(0, param.getFilter().getFilterItem("isbudgetfinish").getValue());
    }

    @Test
    void productClassLevelsComeOutTopDown() throws Throwable {
        DynamicObject asia = runReport(openReport(), reportParam(null)).get(0);
        // productclass1 to productclass4 are expected from firstproductclass to fourproductclass,
        // from the top class Electronics down. The fifth level, X Series, is not among them.
        assertEquals(Arrays.asList("Electronics", "Mobile", "Phones", "Smartphones"),
                Arrays.asList(asia.get("productclass1"), asia.get("productclass2"),
                        asia.get("productclass3"), asia.get("productclass4")));
    }
}
