/*
 * Form plugin for the rebate accrual report: it wires up F7 pickers, fixes a filter before each
 * query and post-processes the rows RebateQueryRep returns. registerListener hooks beforeF7Select
 * to three cascading pickers: the area department must be picked before the representative office
 * and country pickers open, and these are then limited by it. processRowData runs on each loaded
 * batch and turns the tax and budget-finished flags into Y/N. In pre-budget mode only, it also
 * fills product class levels, payment type and the computed rebate, settlement and tax columns,
 * using getItemClassByParent, getRebatestatementIds and extra entity loads per row.
 */
package kd.occ.occpic.report;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 返利预提报表
 */
public class RebateRep extends AbstractReportFormPlugin implements BeforeF7SelectListener {
    public static final String pkValue = "id";
    private Log logger = LogFactory.getLog(RebateRep.class);

    public static final String F_parent = "parent";
    public static final String F_countryarea = "countryarea";
    public static final String F_country = "search_country";
    public static final String F_areadept = "search_rpareadep";
    public static final String F_rptoffice = "search_rprepresent";
    /**
     * Only these three pickers get the beforeF7Select listener, and the switch there handles
     * exactly these keys.
     */
    public final String[] f7FieldKeys = new String[]{F_country, F_areadept, F_rptoffice};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("advcontoolbarap");
        // addF7Listeners casts each control to BasedataEdit, so every key passed must name a
        // basedata field on the form.
        this.addF7Listeners(f7FieldKeys);
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        // Before every query, the isbudgetfinish filter item, when the form has one, is forced to
        // 0 whatever the user entered.
        FilterItemInfo budgetfinishfilter = queryParam.getFilter().getFilterItem("isbudgetfinish");
        if (budgetfinishfilter != null) {
            budgetfinishfilter.setValue(0);
        }

    }

    /**
     * Turns the two flag columns into Y/N, with anything but Boolean true becoming N,
     * including null. Only in pre-budget mode (no debatetime) does it fill the derived columns. An
     * exception is logged and the loop goes on to the next row, which keeps whatever columns were
     * already set.
     */
    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        super.processRowData(gridPK, rowData, queryParam);
        Date debatetime = queryParam.getFilter().getDate("debatetime");
        for (DynamicObject row : rowData) {
            if (Boolean.TRUE.equals(row.get("istax"))) {
                row.set("istax", "Y");
            } else {
                row.set("istax", "N");
            }
            if (Boolean.TRUE.equals(row.get("isbudgetfinishend"))) {
                row.set("isbudgetfinishend", "Y");
            } else {
                row.set("isbudgetfinishend", "N");
            }
            try {
                if (debatetime == null) {
                    List<DynamicObject> ics = new ArrayList<>();
                    String productnumber = row.getString("productnumber");
                    // The product model number is looked up as an item class number; when no class
                    // has it, the productclass columns stay unset.
                    if (productnumber.length() > 0) {
                        QFilter filters = new QFilter("number", "=", productnumber);
                        DynamicObject[] itemClass = BusinessDataServiceHelper.load("mdr_item_class", "id", filters.toArray());
                        if (itemClass.length > 0) {
                            Long pid = (Long) itemClass[0].getPkValue();
                            // ics ends up holding the matched class followed by its ancestors,
                            // nearest first, at most 5 entries; removing index 0 drops the class
                            // itself.
                            getItemClassByParent(pid, ics);
                            ics.remove(0);
                            // Numbering runs from the top: with three ancestors, the parent goes
                            // to productclass3 and the farthest ancestor to productclass1.
                            for (int i = 0; i < ics.size(); i++) {
                                row.set("productclass" + (ics.size() - i), ics.get(i).get("name"));
                            }
                        }
                    }
                    row.set("brand", "Acme");

                    BigDecimal actualunitrebate = BigDecimal.ZERO;
                    QFilter qf = new QFilter("billno", "=", row.get("billno"));
                    // The pre-budget bill is loaded again by billno to get its id, and only the
                    // first match is used. No match throws into the catch below, leaving this
                    // row's later columns unset.
                    DynamicObject[] rebatepreList = BusinessDataServiceHelper.load("occpic_rebateprebudget", "id", qf.toArray());
                    List<Object> fidList = getRebatestatementIds(rebatepreList[0].getPkValue());
                    // With no linked statement, paytype and actualunitrebate stay unset and
                    // actualunitrebate counts as 0, which makes settleadjustamount 0.
                    if (fidList.size() > 0) {
                        // The ids come from a set, so when several statements link to the bill,
                        // which one comes first is not fixed.
                        Object rebateId = fidList.get(0);
                        DynamicObject rebatestatement = BusinessDataServiceHelper.loadSingle(rebateId, "occpic_rebatestatement");
                        row.set("paytype", rebatestatement.getString("paytype"));
                        actualunitrebate = rebatestatement.getBigDecimal("entryentity.actualunitrebate");
                        row.set("actualunitrebate", actualunitrebate);
                    }

                    // Profit rate is a percentage turned into a fraction rounded up to two places:
                    // 12.345 becomes 0.13.
                    BigDecimal profitrate = zeroIfEmpty(row.getBigDecimal("profitrate")).divide(new BigDecimal(100), 2, BigDecimal.ROUND_UP);
                    // A zero consigned quantity gives a per-unit amount of 0.
                    BigDecimal entconsignqty = zeroIfEmpty(row.getBigDecimal("entconsignqty"));
                    // Example: adjustendamount 100 and consigned quantity 3 give 33.34, rounded
                    // up.
                    BigDecimal perunamount = entconsignqty.signum() == 0 ? BigDecimal.ZERO : zeroIfEmpty(row.getBigDecimal("adjustendamount")).divide(entconsignqty, 2, BigDecimal.ROUND_UP);
                    row.set("perunamount", perunamount);
                    BigDecimal adjustconsignqty = zeroIfEmpty(row.getBigDecimal("adjustconsignqty"));
                    BigDecimal adrebateone = adjustconsignqty.multiply(perunamount);
                    BigDecimal adrebatetwo = zeroIfEmpty(row.getBigDecimal("adjustsaleamount")).multiply(profitrate);
                    // Continuing the example: adjusted quantity 2 and adjusted sale amount 1000 at
                    // rate 0.13 give 2 × 33.34 + 130 = 196.68.
                    BigDecimal adjustcrebateamount = adrebateone.add(adrebatetwo);
                    row.set("effectadjustamount", adjustcrebateamount);
                    // 调整后预提返利
                    BigDecimal adjustendamount = zeroIfEmpty(row.getBigDecimal("adjustendamount"));
                    // Continuing: 100 − 196.68 = −96.68. Results can be negative and are not
                    // clamped.
                    BigDecimal effectamount = adjustendamount.subtract(adjustcrebateamount);
                    row.set("effectamount", effectamount);

                    // 本次结算调整
                    BigDecimal setamount = adjustconsignqty.add(zeroIfEmpty(row.getBigDecimal("consignqty"))).subtract(zeroIfEmpty(row.getBigDecimal("enthasbudgetqty")));
                    BigDecimal settleadjustamount = setamount.multiply(actualunitrebate);
                    row.set("settleadjustamount", settleadjustamount);
                    // 未结算返利
                    BigDecimal enthasbudgetamount = zeroIfEmpty(row.getBigDecimal("adjustendsettleamount")).subtract(settleadjustamount);
                    row.set("enthasbudgetamount", enthasbudgetamount);
                    // 返利预提
                    BigDecimal entrebateamount = effectamount.subtract(enthasbudgetamount);
                    row.set("entrebateamount", entrebateamount);
                    // 税率
                    String rate = "0";
                    // Only area number CN gets a 13% rate; every other area, including a missing
                    // one, gets 0%.
                    String rparea = row.getString("arenamecode");
                    if ("CN".equals(rparea)) {
                        rate = "0.13";
                        row.set("taxrate", "13%");
                    } else {
                        row.set("taxrate", "0%");
                    }
                    BigDecimal rateall = new BigDecimal(rate).add(BigDecimal.ONE);
                    // Dividing by 1 plus the rate strips tax: 113 at 13% gives 113 / 1.13 =
                    // 100.00. At 0% the value only gets rounded up to two places.
                    row.set("prosaleamountistax", entrebateamount.divide(rateall, 2, BigDecimal.ROUND_UP));

                    // Adjusted accrual minus the already budgeted amount, shown both as is and
                    // divided by the same tax divisor.
                    BigDecimal adjustrebateamount = adjustendamount.subtract(zeroIfEmpty(row.getBigDecimal("adjustendsettleamount")));
                    row.set("adjustrebateamount", adjustrebateamount);
                    row.set("adjustrebateamountnotax", adjustrebateamount.divide(rateall, 2, BigDecimal.ROUND_UP));

                }

            } catch (Exception e) {
                // Logged at info level only, so a failed row does not show as an error to the
                // user.
                logger.info("返利预提报表报错:", e);
            }
        }
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Picking the area department clears the office and country so they cannot stay tied to an
        // earlier department. The other two pickers refuse to open until a department is chosen.
        String key = event.getProperty().getName();
        QFilter qFilter = null;
        switch (key) {
            case "search_rpareadep":
                getModel().setValue("search_rprepresent", null);
                getModel().setValue("search_country", null);
                break;
            case "search_rprepresent":
                DynamicObject rpmodel = (DynamicObject) getModel().getValue("search_rpareadep");
                if (rpmodel == null) {
                    getView().showMessage(ResManager.loadKDString("请先选择地区部。", "RebateRep_0", "occ-occpic-report", new Object[0]));
                    event.setCancel(true);
                    return;
                }
                long parentId = rpmodel == null ? 0 : Long.parseLong(rpmodel.getPkValue().toString());
                // Offices are limited to children of the chosen area department.
                qFilter = new QFilter(F_parent, "=", parentId);
                break;
            case "search_country":
                DynamicObject ctymodel = (DynamicObject) getModel().getValue("search_rpareadep");
                if (ctymodel == null) {
                    getView().showMessage(ResManager.loadKDString("请先选择地区部。", "RebateRep_0", "occ-occpic-report", new Object[0]));
                    event.setCancel(true);
                    return;
                }
                // The country list holds at most the department's and the office's countryarea. If
                // neither has one, the in filter gets an empty list.
                List<Object> countryIds = new ArrayList<>(1);

                if (ctymodel.getDynamicObject(F_countryarea) != null) {
                    countryIds.add(ctymodel.getDynamicObject(F_countryarea).getPkValue());
                }
                // The office is required as well, checked after the department's country has been
                // collected.
                ctymodel = (DynamicObject) getModel().getValue(F_rptoffice);
                if (ctymodel == null) {
                    getView().showMessage(ResManager.loadKDString("请先选择代表处。", "RebateRep_1", "occ-occpic-report", new Object[0]));
                    event.setCancel(true);
                    return;
                }
                if (ctymodel.getDynamicObject(F_countryarea) != null) {
                    countryIds.add(ctymodel.getDynamicObject(F_countryarea).getPkValue());
                }
                qFilter = new QFilter("id", "in", countryIds);
                break;
            default:
                break;
        }
        // For keys outside the switch, qFilter is still null when it is set on the list parameter;
        // the cast assumes every picker opens a list form.
        ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
        showParameter.getListFilterParameter().setFilter(qFilter);
    }


    public void addF7Listeners(String[] f7Keys) {
        for (String key : f7Keys) {
            BasedataEdit basedataEdit = getView().getControl(key);
            basedataEdit.addBeforeF7SelectListener(this);
        }
    }

    private static List<Object> getRebatestatementIds(Object pkid) {
        StringBuilder sql = new StringBuilder();
        // Reads the target bill ids linked to the given source bill id from the link table on the
        // drp route.
        sql.append("select FTBILLID from t_occpic_rebatestatement_tc where FSBILLID= ? ");
        return DB.query(DBRoute.of("drp"), sql.toString(), new Object[]{pkid}, new ResultSetHandler<List<Object>>() {
            @Override
            public List<Object> handle(ResultSet rs) throws Exception {
                // A HashSet drops duplicate target ids, so each id appears once in no set order;
                // the fetch size only gives the set's initial capacity.
                Set<Long> results = new HashSet<>(rs.getFetchSize());
                while (rs.next()) {
                    results.add(rs.getLong("FTBILLID"));
                }
                return new ArrayList<>(results);
            }
        });
    }

    /** An empty profit rate, quantity or amount column counts as 0. */
    private static BigDecimal zeroIfEmpty(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * Loads the class with id pid, appends it and recurses on its parent_id. It stops when a
     * lookup finds nothing or ics already holds 5 entries.
     */
    private void getItemClassByParent(long pid, List<DynamicObject> ics) {
        QFilter filters = new QFilter("id", "=", pid);
        DynamicObject[] itemClass = BusinessDataServiceHelper.load("mdr_item_class", "id,parent,name", filters.toArray());
        if (itemClass != null && itemClass.length > 0) {
            if (ics.size() < 5) {
                DynamicObject ic = itemClass[0];
                long nextPid = ic.getLong("parent_id");
                ics.add(ic);
                getItemClassByParent(nextPid, ics);
            }
        }
    }
}
