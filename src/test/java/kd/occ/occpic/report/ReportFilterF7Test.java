/*
 * Checks how the report's F7 filter fields depend on one another: the office list needs an area
 * department, and the country list needs an office. Each test reloads the sample and opens a new
 * report. It sets choices through the model with choose and clicks through clickF7, and shownIds
 * gives the ids of the records an opened list shows.
 */
package kd.occ.occpic.report;

import static kd.occ.occpic.report.RebateReportExample.clickF7;
import static kd.occ.occpic.report.RebateReportExample.listed;
import static kd.occ.occpic.report.RebateReportExample.openReport;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Job 4: the cascade of the report's F7 filter fields (RebateRep.beforeF7Select). */
class ReportFilterF7Test {
    private RebateRep report;

    @BeforeEach
    void openOnSample() {
        RebateReportExample.loadSampleData();
        report = openReport();
    }

    @Test
    void officeAndCountryListsFollowTheChosenAreaDepartmentAndOffice() {
        choose("search_rpareadep", 41L, "occpic_areadept");
        // Asia Pacific's offices are Bangkok (42) and Shanghai (43); Berlin (45) belongs to Europe
        // and must not appear.
        assertEquals(Arrays.asList(42L, 43L), shownIds("search_rprepresent"));
        choose("search_rprepresent", 42L, "occpic_office");
        // Expected are China (51) and Thailand (52), the countries on Asia Pacific and on Bangkok;
        // Germany (53) must not appear.
        assertEquals(Arrays.asList(51L, 52L), shownIds("search_country"));
    }

    @Test
    void listWithoutItsParentChoiceShowsThePromptAndCancels() {
        assertNull(clickF7(report, "search_rprepresent"));
        // Null means the list did not open, and the view keeps the prompt as its message.
        assertEquals("请先选择地区部。", report.getView().getMessage());
        choose("search_rpareadep", 41L, "occpic_areadept");
        assertNull(clickF7(report, "search_country"));
        assertEquals("请先选择代表处。", report.getView().getMessage());
    }

    @Test
    void pickingAnAreaDepartmentClearsOfficeAndCountry() {
        // Set directly through the model, skipping the F7 order, so office and country hold values
        // before the area department click.
        choose("search_rprepresent", 42L, "occpic_office");
        choose("search_country", 52L, "bd_country");
        clickF7(report, "search_rpareadep");
        // The click alone is expected to clear both, even though no area department was picked.
        assertNull(report.getModel().getValue("search_rprepresent"));
        assertNull(report.getModel().getValue("search_country"));
    }

    private void choose(String field, long id, String entity) {
        report.getModel().setValue(field, BusinessDataServiceHelper.loadSingle(id, entity));
    }

    private List<Object> shownIds(String field) {
        // clickF7 must open the list here; if it gave null, listed would fail on the null
        // parameter.
        return Arrays.stream(listed(field, clickF7(report, field))).map(shown -> shown.getPkValue())
                .collect(Collectors.toList());
    }
}
