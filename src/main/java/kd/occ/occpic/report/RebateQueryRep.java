/*
 * Supplies the rows of the rebate query report from one of two entities, chosen by whether the
 * debatetime filter is set. query reads each search filter and adds an equality condition to one
 * QFilter. With no date it uses header field paths and getDataSet runs the query on
 * occpic_rebateprebudget. With a date it uses entry-level paths, adds an enabled condition, and
 * getMonthlyDataSet narrows the filter to one month before querying occpic_rebatemonthly. The
 * column aliases both queries return are the names RebateRep.processRowData later reads and
 * rewrites.
 */
package kd.occ.occpic.report;

import java.util.Calendar;
import java.util.Date;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.common.util.DateUtil;

public class RebateQueryRep extends AbstractReportListDataPlugin {

    /**
     * Each optional search field adds a condition only when set, so an empty search returns every
     * row of the chosen entity that passes the mode's own conditions. The policy and customer
     * conditions use different paths in each mode, because the monthly entity keeps policy and
     * customer directly on its entries while the pre-budget entity reaches them through
     * repolicytarget and benefitcustomer.
     */
    @Override
    public DataSet query(ReportQueryParam queryParam, Object o) throws Throwable {
        // The always-true 1 = 1 condition gives the later and() calls a base, so the filter stays
        // valid when no search field is filled.
        QFilter filter = new QFilter("1", "=", "1");
        // A set debatetime switches every condition below to the monthly entity's field paths, and
        // the query itself to getMonthlyDataSet.
        Date debatetime = queryParam.getFilter().getDate("debatetime");
        DynamicObject search_rpareadep = queryParam.getFilter().getDynamicObject("search_rpareadep");
        DynamicObject search_rprepresent = queryParam.getFilter().getDynamicObject("search_rprepresent");
        DynamicObject search_country = queryParam.getFilter().getDynamicObject("search_country");
        if (search_rpareadep != null) {
            if (debatetime == null) {
                filter.and("rpareadep", "=", search_rpareadep.getPkValue());
            } else {
                filter.and("entryentity.rpareadep", "=", search_rpareadep.getPkValue());
            }
        }
        if (search_rprepresent != null) {
            if (debatetime == null) {
                filter.and("rprepresentoffice", "=", search_rprepresent.getPkValue());
            } else {
                filter.and("entryentity.rprepresentoffice", "=", search_rprepresent.getPkValue());
            }
        }
        if (search_country != null) {
            if (debatetime == null) {
                filter.and("rparea", "=", search_country.getPkValue());
            } else {
                filter.and("entryentity.rparea", "=", search_country.getPkValue());
            }
        }
        String billno = queryParam.getFilter().getString("search_billno");
        // Input that is empty or only spaces adds no bill number condition, while a non-blank
        // value is compared untrimmed.
        if (billno.trim().length() > 0) {
            if (debatetime == null) {
                filter.and("billno", "=", billno);
            } else {
                filter.and("entryentity.billno", "=", billno);
            }
        }
        DynamicObject search_rebate = queryParam.getFilter().getDynamicObject("search_rebate");
        if (search_rebate != null) {
            if (debatetime == null) {
                filter.and("entryentity.repolicytarget.policy", "=", search_rebate.getPkValue());
            } else {
                filter.and("entryentity.policy", "=", search_rebate.getPkValue());
            }
        }
        DynamicObject search_customer = queryParam.getFilter().getDynamicObject("search_customer");
        if (search_customer != null) {
            if (debatetime == null) {
                filter.and("entryentity.benefitcustomer.parent", "=", search_customer.getPkValue());
            } else {
                filter.and("entryentity.customer", "=", search_customer.getPkValue());
            }
        }
        if (debatetime == null) {
            // 返利预算
            return getDataSet(filter);
        } else {
            // 返利月结
            filter.and("enable", "=", "1");
            return getMonthlyDataSet(debatetime, filter);
        }
    }

    private DataSet getDataSet(QFilter filter) {
        ORM orm = ORM.create();
        // Aliases such as productnumber, adjustendamount, adjustendsettleamount, entconsignqty and
        // isbudgetfinishend are the inputs RebateRep.processRowData reads to compute its derived
        // columns in pre-budget mode.
        return orm.queryDataSet(this.getClass().getName(), "occpic_rebateprebudget",
                "billno,name billname,rpareadep.name rpaname,rpareadep.number rpanamecode,rprepresentoffice.name offname,rprepresentoffice.number offnamecode,rparea.name arename,rparea.number arenamecode,businessorg.name businessorg,entryentity.repolicytarget.policy.number policynumber,entryentity.repolicytarget.policy.name policy,entryentity.benefitcustomer.number bencostomerid,entryentity.benefitcustomer.parent.name bencustomname,entryentity.benefitcustomer.parent.number customerparentid,channel.number channelnumber,customer.name customername,customer.number customernumber,rpcontractsubject.number rpconnumber,rpcontractsubject.name rpconname,rpchannelsecondgroup.name secondgroupname,rppdestformula.rebateformula formulaname,rpincentivetype,rpbudgetcycle,rpincentivesubtyp,rpdestcaculatetype,rpbegindate,rpenddate,laddertype,entryentity.productmodel.number productnumber,entryentity.product.product_code productcode,entryentity.productmodel.name entproductmodel,entryentity.framecontractnumber saleorderqty,rpprecurrency.name currencyname,entryentity.consignqty entconsignqty,entryentity.hasbudgetqty enthasbudgetqty,entryentity.hasbudgetamount adjustendsettleamount,entryentity.rebateamount adjustendamount,isbudgetfinish isbudgetfinishend,entryentity.istax istax,entryentity.adjustconsignqty adjustconsignqty,entryentity.consignqty consignqty,entryentity.adjustsaleamount adjustsaleamount,entryentity.profitrate profitrate", new QFilter[]{filter});
    }

    private DataSet getMonthlyDataSet(Date debatetime, QFilter filter) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(debatetime);
        int year = ca.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (March gives 2) and is passed to DateUtil unchanged. The
        // date built from year and month must equal the stored monthlytime exactly for a row to
        // match.
        int month = ca.get(Calendar.MONTH);
        Date debateDate = DateUtil.getDateFormat(DateUtil.getFirstDayOfMonth1(year, month));
        // The month condition is added to the filter passed in, which query has already extended
        // with the enabled condition.
        filter.and("monthlytime", "=", debateDate);

        ORM orm = ORM.create();
        // The monthly entity already stores amounts such as perunitrebateamount, settlementamount
        // and taxrate, and RebateRep only rewrites the Y/N flags of these rows.
        return orm.queryDataSet(this.getClass().getName(), "occpic_rebatemonthly",
                "entryentity.billno billno,entryentity.repolicytarget.number repolicynumber,entryentity.repolicytarget.name repolicyname,entryentity.customer.number costomerid,entryentity.customer.name customname,entryentity.rpareadep.name rpaname,entryentity.rprepresentoffice.name offname,entryentity.rparea.name arename,entryentity.rparea.number arenamecode,entryentity.policy.name policy,entryentity.rpcontractsubject.number rpconnumber,entryentity.rpcontractsubject.name rpconname,entryentity.channelsecondgroup.name secondgroupname,entryentity.rppdestformula.name formulaname,entryentity.rpincentivetype rpincentivetype,entryentity.rpbudgetcycle rpbudgetcycle,entryentity.rpincentivesubtyp rpincentivesubtyp,entryentity.rpdestcaculatetype rpdestcaculatetype,entryentity.rpbegindate rpbegindate,entryentity.rpenddate rpenddate,entryentity.laddertype laddertype,entryentity.productmodel.name entproductmodel,entryentity.product.name entproduct,entryentity.repolicytarget saleorderqty,entryentity.rpprecurrency.name currencyname,entryentity.profitrate profitrate,entryentity.perunitrebateamount perunamount,entryentity.consignqty entconsignqty,entryentity.adjustconsignqty adjustconsignqty,entryentity.haspayamount haspayamount,entryentity.adjustsaleamount adjustsaleamount,entryentity.rebateamount entrebateamount,entryentity.adjustcrebateamount adjustcrebateamount,entryentity.adjustmountend adjustmountend,entryentity.hasbudgetqty enthasbudgetqty,entryentity.hasbudgetamount enthasbudgetamount,entryentity.hasbudgetamountcheck hasbudgetamountcheck,entryentity.prosaleamount entprosaleamount,entryentity.prosaleamountistax prosaleamountistax,entryentity.settlementnumber settlementnumber,entryentity.settlementamount settlementamount,entryentity.isbudgetfinish isbudgetfinishend,entryentity.istax istax,entryentity.taxrate taxrate", new QFilter[]{filter});
    }
}
