/*
 * Builds a fixed sample data set and drives the report plug-ins as the host platform would, both
 * for main and for the tests. loadSampleData must run first. It saves master data, two pre-budget
 * bills, a rebate statement and two monthly accruals with fixed ids, then links the first bill to
 * the statement in a table on the "drp" route. openQueryForm and query work the query form.
 * openReport, reportParam and runReport run the report in the host's order of beforeQuery, data
 * query and processRowData. clickF7 and listed show what an F7 filter field opens.
 */
package kd.occ.occpic.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;

/**
 * The start: plays the host platform for the three plug-ins. It puts a small sample data set into
 * the host stand-in (stubs/), then runs every job as a user would and prints what each one shows.
 * The tests call the same data and host steps.
 */
public class RebateReportExample {
    /** The entity that each F7 filter field of the report lists. */
    static final Map<String, String> F7_ENTITIES = new HashMap<>();

    static {
        // Keys are the report's F7 field names, and listed passes the mapped entity to the load. A
        // field without an entry here would give a null entity name.
        F7_ENTITIES.put("search_rpareadep", "occpic_areadept");
        F7_ENTITIES.put("search_rprepresent", "occpic_office");
        F7_ENTITIES.put("search_country", "bd_country");
    }

    /**
     * Holds every object that make creates, in creation order, and loadSampleData saves the whole
     * list in one call. Entry lines never enter it, because they travel inside their bill's
     * entryentity collection.
     */
    private static final List<DynamicObject> made = new ArrayList<>();

    /**
     * Walks every job once and prints the results. It runs the query form without a month and
     * then, on the same form, for November; a fresh form for bill PB-001; the report in both
     * modes; and the F7 cascade of the report filter.
     */
    public static void main(String[] args) throws Throwable {
        loadSampleData();
        RebatePreReportPlugin form = openQueryForm();
        print("Query form, no month", query(form));
        form.getModel().setValue("monthlydate", date(2026, 11, 15));
        print("Query form, month 2026-11 (same form, queried again)", query(form));
        form = openQueryForm();
        form.getModel().setValue("search_billno", "PB-001");
        print("Query form, bill number PB-001", query(form));

        RebateRep report = openReport();
        print("Report, pre-budget mode", runReport(report, reportParam(null)));
        print("Report, monthly mode, 2026-10", runReport(report, reportParam(date(2026, 10, 20))));

        System.out.println("== Report filter F7 cascade");
        showF7(report, "search_rprepresent");
        // Choosing Asia Pacific (41) is expected to narrow the office list to its offices, and
        // choosing Bangkok (42) then narrows the country list.
        report.getModel().setValue("search_rpareadep", BusinessDataServiceHelper.loadSingle(41L, "occpic_areadept"));
        showF7(report, "search_rprepresent");
        report.getModel().setValue("search_rprepresent", BusinessDataServiceHelper.loadSingle(42L, "occpic_office"));
        showF7(report, "search_country");
        // Opening the area department list last, then printing office and country, shows whether
        // that click cleared the two later choices.
        showF7(report, "search_rpareadep");
        System.out.println("office after the area department F7: " + report.getModel().getValue("search_rprepresent")
                + ", country: " + report.getModel().getValue("search_country"));
    }

    /** Master data, two pre-budget bills, a linked rebate statement and two months of accruals. */
    public static void loadSampleData() {
        // Without clearing, a repeated load (every test's @BeforeEach) would put the previous
        // run's objects into the same save batch again.
        made.clear();
        DynamicObject usd = make("bd_currency", 1, "number", "USD", "name", "US Dollar", "enable", "1");
        DynamicObject pcs = make("bd_measureunits", 11, "number", "PCS", "name", "Piece", "enable", "1");
        DynamicObject[] classes = new DynamicObject[5];
        String[] classNames = {"Electronics", "Mobile", "Phones", "Smartphones", "X Series"};
        // Builds five item classes chained parent to child, with ids 21 to 25 and no parent at
        // level 0. The material's group is the deepest class, "X Series".
        for (int level = 0; level < 5; level++) {
            classes[level] = make("mdr_item_class", 21 + level, "number", "IC" + (level + 1),
                    "name", classNames[level], "parent", level == 0 ? null : classes[level - 1]);
        }
        DynamicObject phone = make("bd_material", 31, "number", "M-001", "name", "X1 Phone",
                "product_code", "P-001", "group", classes[4]);
        DynamicObject china = make("bd_country", 51, "number", "CN", "name", "China");
        DynamicObject thailand = make("bd_country", 52, "number", "TH", "name", "Thailand");
        DynamicObject germany = make("bd_country", 53, "number", "DE", "name", "Germany");
        // Area departments and offices form the tree that the F7 cascade follows. Asia Pacific
        // (41) holds Bangkok (42, Thailand) and Shanghai (43, China); Europe (44) holds Berlin
        // (45, Germany).
        DynamicObject asia = make("occpic_areadept", 41, "number", "AD-AP", "name", "Asia Pacific", "countryarea", china);
        DynamicObject europe = make("occpic_areadept", 44, "number", "AD-EU", "name", "Europe", "countryarea", germany);
        DynamicObject bangkok = make("occpic_office", 42, "number", "OF-BK", "name", "Bangkok Office",
                "parent", asia, "countryarea", thailand);
        make("occpic_office", 43, "number", "OF-SH", "name", "Shanghai Office", "parent", asia, "countryarea", china);
        DynamicObject berlin = make("occpic_office", 45, "number", "OF-BE", "name", "Berlin Office",
                "parent", europe, "countryarea", germany);
        // The shop's parent is the group. The bills name the group as customer, while the lines
        // name the shop as benefit customer.
        DynamicObject group = make("bd_customer", 60, "number", "CU-G", "name", "Channel Group");
        DynamicObject shop = make("bd_customer", 61, "number", "CU-S", "name", "Channel Shop", "parent", group);
        DynamicObject policy = make("occpic_rebatepolicy", 71, "number", "RP-01", "name", "Volume Rebate 2026");
        DynamicObject template = make("occpic_rebatetemplate", 72, "number", "RT-01", "name", "Volume Template",
                "policy", policy);

        // Name/value pairs set on every pre-budget and monthly line, so all lines describe the
        // same product, unit, template and customer. The first four class levels are stored as
        // separate fields on the line.
        Object[] sameProduct = {"product", phone, "productmodel", classes[4], "unitid", pcs,
                "repolicytarget", template, "benefitcustomer", shop, "productcode", "P-001",
                "firstproductclass", classes[0], "secondproductclass", classes[1],
                "thirdproductclass", classes[2], "fourproductclass", classes[3]};
        // PB-001 is finished (isbudgetfinish true) and was created a day before PB-002; it sits in
        // China, under Asia Pacific and Bangkok.
        DynamicObject asiaBill = make("occpic_rebateprebudget", 101, "billno", "PB-001", "name", "Asia volume rebate",
                "rpareadep", asia, "rprepresentoffice", bangkok, "rparea", china, "customer", group,
                "rebatepolicy", template, "rpprecurrency", usd, "isbudgetfinish", true, "createtime", date(2026, 9, 1));
        // On this line, rebateamount 600 over proconsignqty 100 gives the 6 per unit that the
        // tests expect, and 100 of the 600 is in hasbudgetamount.
        line(asiaBill, sameProduct, "istax", true, "profitrate", 12.5, "proconsignqty", 100, "consignqty", 100,
                "hasbudgetqty", 40, "rebateamount", 600, "hasbudgetamount", 100, "actualunitrebate", 2,
                "adjustconsignqty", 10, "adjustsaleamount", 1000);
        DynamicObject europeBill = make("occpic_rebateprebudget", 102, "billno", "PB-002", "name", "Europe volume rebate",
                "rpareadep", europe, "rprepresentoffice", berlin, "rparea", germany, "customer", group,
                "rebatepolicy", template, "rpprecurrency", usd, "isbudgetfinish", false, "createtime", date(2026, 9, 2));
        // PB-002 keeps zeros for the budgeted and adjustment figures. This lets the tests null
        // single fields, or set the quantity to 0, on this line and check the defaults.
        line(europeBill, sameProduct, "istax", false, "profitrate", 8, "proconsignqty", 50, "consignqty", 50,
                "hasbudgetqty", 0, "rebateamount", 300, "hasbudgetamount", 0, "actualunitrebate", 0,
                "adjustconsignqty", 0, "adjustsaleamount", 0);

        // The statement carries the payment type. Its one line, with no product fields, carries
        // the actual unit rebate of 2.5, which the pre-budget report is expected to show instead
        // of the bill's 2.
        DynamicObject statement = make("occpic_rebatestatement", 201, "billno", "RS-001", "paytype", "Credit note");
        line(statement, new Object[0], "actualunitrebate", 2.5);

        // The October accrual belongs to PB-001 and the November one to PB-002, each with its own
        // paytype, tax flag and finished flag.
        monthly(301, 10, asiaBill, sameProduct, "policy", policy, "profitrate", 12.5, "consignqtynumer", 30,
                "consignqty", 30, "rebateamount", 180, "hasbudgetamount", 30, "effectadjustamount", 5,
                "settleadjustamount", 0, "adjustendamount", 185, "adjustendsettleamount", 30,
                "adjustrebateamount", 155, "adjustrrnotaxamount", 137.17, "istax", true, "isbudgetfinish", false,
                "paytype", "Credit note");
        monthly(302, 11, europeBill, sameProduct, "policy", policy, "profitrate", 8, "consignqtynumer", 20,
                "consignqty", 20, "rebateamount", 120, "hasbudgetamount", 0, "effectadjustamount", 0,
                "settleadjustamount", 0, "adjustendamount", 120, "adjustendsettleamount", 0,
                "adjustrebateamount", 120, "adjustrrnotaxamount", 120, "istax", false, "isbudgetfinish", true,
                "paytype", "Bank transfer");
        // Saves every header object in one call. Lines are not in the list; they go along inside
        // their header's entryentity.
        SaveServiceHelper.save(made.toArray(new DynamicObject[0]));

        // The route names an H2 in-memory database that DB_CLOSE_DELAY=-1 keeps alive between
        // connections. Dropping and recreating the link table therefore leaves exactly one row
        // after every load, instead of one more per load.
        DBRoute drp = DBRoute.of("drp");
        DB.execute(drp, "drop table if exists t_occpic_rebatestatement_tc", new Object[0]);
        DB.execute(drp, "create table t_occpic_rebatestatement_tc (FSBILLID bigint, FTBILLID bigint)", new Object[0]);
        // Links source id 101 (PB-001) to target id 201 (RS-001). PB-002 gets no row, so the tests
        // expect its pre-budget line to have no payment type and a settle adjustment of 0.
        DB.execute(drp, "insert into t_occpic_rebatestatement_tc (FSBILLID, FTBILLID) values (?, ?)",
                new Object[]{asiaBill.getPkValue(), statement.getPkValue()});
    }

    /** The query form (RebatePreReportPlugin) opened on a new view. */
    public static RebatePreReportPlugin openQueryForm() {
        // Each call gives a new view, so a form's model, with its filter fields and grid, is never
        // shared between forms.
        RebatePreReportPlugin form = new RebatePreReportPlugin();
        form.setView(new FormView());
        return form;
    }

    /** The user clicks query: the operation "query" runs and the grid shows its lines. */
    public static DynamicObjectCollection query(RebatePreReportPlugin form) {
        // Only the operation key is passed. The plug-in reacts as after the user's click and fills
        // the model's entryentity, which this method then returns.
        form.afterDoOperation(new AfterDoOperationEventArgs("query"));
        return form.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
    }

    /** The report form (RebateRep) opened on a new view, its listeners registered. */
    public static RebateRep openReport() {
        RebateRep report = new RebateRep();
        report.setView(new FormView());
        report.registerListener(new EventObject(report));
        return report;
    }

    /** The report's filter: the month (null for pre-budget mode) and the finished flag as the user left it. */
    public static ReportQueryParam reportParam(Date debatetime) {
        ReportQueryParam param = new ReportQueryParam();
        // A null month is added as an item too, and the report is expected to read null as
        // pre-budget mode.
        param.getFilter().addFilterItem("debatetime", debatetime);
        // Set to 1 as the user would leave it. beforeQuery is expected to turn it to 0, which one
        // test checks.
        param.getFilter().addFilterItem("isbudgetfinish", 1);
        return param;
    }

    /** Runs the report: beforeQuery, the data plug-in's query, one row object per row, processRowData. */
    public static DynamicObjectCollection runReport(RebateRep report, ReportQueryParam param) throws Throwable {
        // beforeQuery runs first because it may rewrite the filter in param before the data
        // plug-in reads it.
        report.beforeQuery(param);
        // The DataSet is read once, in order, so the loop below is its only pass.
        DataSet data = new RebateQueryRep().query(param, null);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        while (data.hasNext()) {
            DynamicObject row = rows.addNew();
            // Each row is a map from select alias to value. It is copied key by key into a fresh
            // row object, so processRowData sees the same field names.
            data.next().forEach(row::set);
        }
        // The rows are changed in place by processRowData and then returned, so callers see its
        // added fields.
        report.processRowData("reportlistap", rows, param);
        return rows;
    }

    /** The user clicks an F7 filter field: the list that opens, or null when it does not open. */
    public static ListShowParameter clickF7(RebateRep report, String field) {
        // The click gives null when the field's F7 handling cancels the list, as when its parent
        // field is still empty.
        return report.getView().getControl(field).click();
    }

    /** The records that an opened F7 list of the field shows. */
    public static DynamicObject[] listed(String field, ListShowParameter list) {
        // A list without a filter gives no conditions, so every record of the entity is loaded.
        QFilter filter = list.getListFilterParameter().getFilter();
        return BusinessDataServiceHelper.load(F7_ENTITIES.get(field), "id,number,name",
                filter == null ? new QFilter[0] : filter.toArray());
    }

    public static Date date(int year, int month, int day) {
        // Calendar months count from 0, so month 10 becomes 9. The time is midnight in the default
        // time zone.
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    private static void showF7(RebateRep report, String field) {
        // Clears the last message, so any prompt printed below comes from this click only.
        report.getView().showMessage(null);
        ListShowParameter list = clickF7(report, field);
        if (list == null) {
            System.out.println("F7 " + field + ": not opened, message: " + report.getView().getMessage());
            return;
        }
        System.out.println("F7 " + field + ": filter " + list.getListFilterParameter().getFilter());
        for (DynamicObject shown : listed(field, list)) {
            System.out.println("  " + shown.getString("number") + " " + shown.getString("name"));
        }
    }

    private static void print(String title, List<DynamicObject> rows) {
        System.out.println("== " + title + ": " + rows.size() + " rows");
        rows.forEach(row -> System.out.println("  " + row));
    }

    private static DynamicObject make(String entity, long id, Object... fields) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        // The id is set before the other fields, so a pair named "id" would replace it.
        object.set("id", id);
        set(object, fields);
        made.add(object);
        return object;
    }

    /**
     * common is applied before fields, so a name given in both takes its value from fields.
     */
    private static DynamicObject line(DynamicObject bill, Object[] common, Object... fields) {
        DynamicObject line = bill.getDynamicObjectCollection("entryentity").addNew();
        set(line, common);
        set(line, fields);
        return line;
    }

    /** An enabled, audited monthly accrual of 2026 with one line for a pre-budget bill. */
    private static void monthly(long id, int month, DynamicObject bill, Object[] common, Object... fields) {
        // monthlydate is the text "2026-10" for month 10 (padded to two digits), monthlytime is
        // the first day of that month and createtime is its 28th.
        DynamicObject record = make("occpic_rebatemonthly", id, "monthlydate", String.format("2026-%02d", month),
                "monthlytime", date(2026, month, 1), "enable", "1", "status", "C", "createtime", date(2026, month, 28));
        set(line(record, common, fields), new Object[]{"billno", bill.get("billno"), "billname", bill.get("name"),
                "rpareadep", bill.get("rpareadep"), "rprepresentoffice", bill.get("rprepresentoffice"),
                "rparea", bill.get("rparea"), "customer", bill.get("customer"), "rpprecurrency", bill.get("rpprecurrency")});
    }

    private static void set(DynamicObject object, Object[] fields) {
        // Fields come in name/value pairs. An odd count fails on the last name with
        // ArrayIndexOutOfBoundsException, and a name that is not a String fails the cast.
        for (int i = 0; i < fields.length; i += 2) {
            object.set((String) fields[i], fields[i + 1]);
        }
    }
}
