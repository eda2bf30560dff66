/*
 * Fills the report grid when the query operation runs, drawing on two sources. Stored monthly
 * rebate calculations are always read; rebate pre-budget entries are read only when no monthly
 * date is given. Two parallel filters are built from the search fields, one per source.
 * Currencies, units, rebate statements and pre-budgets are loaded from cache first and looked up
 * per row. setEntryProperty copies the shared columns and derives unit price, expected rebate and
 * tax figures, with sign telling it which source a row came from.
 */
package kd.occ.occpic.report;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.util.DateUtil;
import kd.occ.ocbase.formplugin.base.OcbaseBasePlugin;

/**
 * Form plugin whose work is driven from afterDoOperation; the other methods are helpers it calls,
 * in the order shown there.
 */
public class RebatePreReportPlugin extends OcbaseBasePlugin {
	private static final String BD_CURRENCY = "bd_currency";
	private static final String BD_MEASUREUNITS = "bd_measureunits";
	/**
	 * Used only by setEntryProperty, to record a failure while filling one grid line.
	 */
	private Log logger = LogFactory.getLog(RebatePreReportPlugin.class);
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		// The loading indicator is shown for every operation key, not only query; the hideLoading
		// call near the end of this method closes it for all of them.
		this.getView().showLoading(new LocaleString());
		String key=e.getOperateKey();
		if("query".equals(key)) {
			/**
			 *查询条件 
			 */
			QFilter rebatefilter = new QFilter("1", QCP.equals,"1");
			// Both filters start from an always-true 1 = 1 condition so that conditions can be
			// chained with and(); with no search field set, they match every record. rebatefilter
			// uses pre-budget header fields, while monthlyfilter uses fields on the monthly bill's
			// entries.
			QFilter monthlyfilter = new QFilter("1", QCP.equals,"1");
			// Each search value that is null leaves both filters unchanged.
			Object search_rpareadep=this.getF7PKValue("search_rpareadep");//责任域
			Object search_rprepresent=this.getF7PKValue("search_rprepresent");//对接代表处
			Object search_country=this.getF7PKValue("search_country");//国家
			Object search_rebate=this.getF7PKValue("search_rebate");//返利源模板
			Object search_customer = this.getF7PKValue("search_customer");//直供渠道客户
			String billno=(String) this.getModel().getValue("search_billno");//返利预提单据编号
			Date monthlydate=(Date) this.getModel().getValue("monthlydate");//返利月度提算
			
			// With a monthly date, a search value narrows only monthlyfilter, because the
			// pre-budget query runs only when monthlydate is null; without one, both filters get
			// the matching condition. The same pattern repeats for each field below.
			if(search_rpareadep!=null) {
				if(monthlydate==null) {
					rebatefilter.and("rpareadep",QCP.equals,search_rpareadep);
					monthlyfilter.and("entryentity.rpareadep",QCP.equals,search_rpareadep);
				}else {
					monthlyfilter.and("entryentity.rpareadep",QCP.equals,search_rpareadep);
				}
				
			}
			if(search_rprepresent!=null) {
				if(monthlydate==null) {
					rebatefilter.and("rprepresentoffice",QCP.equals,search_rprepresent);
					monthlyfilter.and("entryentity.rprepresentoffice",QCP.equals,search_rprepresent);
				}else {
					monthlyfilter.and("entryentity.rprepresentoffice",QCP.equals,search_rprepresent);
				}
				
			}
			if(search_country!=null) {
				if(monthlydate==null) {
					rebatefilter.and("rparea",QCP.equals,search_country);
					monthlyfilter.and("entryentity.rparea",QCP.equals,search_country);
				}else {
					monthlyfilter.and("entryentity.rparea",QCP.equals,search_country);
				}
				
			}
			// The template is matched against rebatepolicy on pre-budgets but against
			// repolicytarget on monthly entries.
			if(search_rebate!=null) {
				if(monthlydate==null) {
					rebatefilter.and("rebatepolicy",QCP.equals,search_rebate);
					monthlyfilter.and("entryentity.repolicytarget",QCP.equals,search_rebate);
				}else {
					monthlyfilter.and("entryentity.repolicytarget",QCP.equals,search_rebate);
				}
				
			}
			if(search_customer!=null) {
				if(monthlydate==null) {
					rebatefilter.and("customer",QCP.equals,search_customer);
					monthlyfilter.and("entryentity.customer",QCP.equals,search_customer);
				}else {
					monthlyfilter.and("entryentity.customer",QCP.equals,search_customer);
				}
				
			}
			
			// The bill number narrows both filters whether or not a monthly date is set; an empty
			// string is skipped like null.
			if (StringUtils.isNotEmpty(billno)) {
				rebatefilter.and("billno", QCP.equals,billno);
				monthlyfilter.and("entryentity.billno",QCP.equals,billno);
			}
			DynamicObject entry=null;
		    Row row=null;
		    /* BEGIN币种、单位预加载 */
			final QFilter[] currfilter = new QFilter[] {
					new QFilter("enable", QCP.equals, "1")
			};
			// Enabled currencies and units, keyed by primary key. setEntryProperty looks them up
			// with the raw id value from each row, and a miss puts null in the cell.
			Map<Object,DynamicObject> currMap = BusinessDataServiceHelper.loadFromCache(BD_CURRENCY,currfilter);
			final QFilter[] unitfilter = new QFilter[] {
					new QFilter("enable", QCP.equals, "1")
			};
			Map<Object, DynamicObject> unitMap = BusinessDataServiceHelper.loadFromCache(BD_MEASUREUNITS,unitfilter);
			/* BEGIN返利源模板预算应用关系 */
			Map<Long,Long> fidMap= getRebatestatementMap();
			/* END返利源模板预算应用关系 */
			/* BEGIN返利预算政策、返利源模板政策缓存 */
			final QFilter[] statementfilter = new QFilter[] {};
			// Rebate statements are loaded with only paytype, keyed by id; the loop below matches
			// these keys against the target ids in fidMap.
			Map<Object, DynamicObject> rebateMap = BusinessDataServiceHelper.loadFromCache("occpic_rebatestatement","paytype", statementfilter);
			/* BEGIN返利预提缓存 */
			final QFilter[] beforerebatefilter = new QFilter[] {};
			Map<Object, DynamicObject> beforerebateMap = BusinessDataServiceHelper.loadFromCache("occpic_rebateprebudget","hihn_usdexrate", beforerebatefilter);
			//返利预提和政策关联，key为返利预提id，value为关联的政策
			Map<Object, DynamicObject> fidStatementMap = new HashMap<>();
			// Maps each pre-budget id to the rebate statement its relation row points at. Only the
			// first match is kept. The loop costs size(fidMap) × size(rebateMap).
			for (Map.Entry<Long, Long> entryMap : fidMap.entrySet()) {
				Long fid = entryMap.getKey();
				Long settleId = entryMap.getValue();
				for (Map.Entry<Object, DynamicObject> entryRebate : rebateMap.entrySet()) {
					Object rebateid = entryRebate.getKey();
					if (settleId.equals(rebateid)) {
						DynamicObject entity = entryRebate.getValue();
						if (!fidStatementMap.containsKey(fid)) {
							fidStatementMap.put(fid, entity);
						} 
					}
				}
			}
			Map<String, Set<Object>> regionIds = getRegionIdsByUser();
			// The grid collection is cleared before filling, so a repeated query replaces the
			// earlier rows instead of appending to them.
			DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
			//抓取数据前先清空表格数据
			entryEntity.clear();
			/* END币种、单位预加载 */
			String sign="monthly";
			/* BEGIN值赋前分开存放*/
			/**
			 * 月度提算数据抓取
			 */
			Map<String,Object> monthlyMap= getMonthlyDataSet(monthlydate,monthlyfilter);
			// getMonthlyDataSet adds its own conditions to monthlyfilter. It returns the query
			// DataSet under dataSet and, only when some bill matched, the first such bill under
			// monthlyentity; otherwise that get yields null.
			DataSet dataSet = (DataSet) monthlyMap.get("dataSet");
			DynamicObject monthlyentity = (DynamicObject) monthlyMap.get("monthlyentity");
			// Each monthly entry row becomes one grid line. Its period and pay type are copied
			// straight from the row, and setAdjustData runs before setEntryProperty while sign is
			// still monthly, so the stored adjusted amounts are kept.
			while(dataSet != null && dataSet.hasNext()){
				row = dataSet.next();
			    entry = entryEntity.addNew();
			    //月度提算日期，仅在月度提算数据时赋值
			    entry.set("monthlyperiod", row.get("monthlydate"));
			    //月度提算返利支付方式
			    entry.set("paytype", row.get("paytype"));
			    //月度提算调整数据赋值
			    setAdjustData(entry,row);
			    //公共数据赋值
			    setEntryProperty(entryEntity,entry,row,currMap,unitMap,beforerebateMap,regionIds,sign,monthlyentity);
			}
			// The DataSet is closed only after the loop has read it to the end.
			if(dataSet!=null) {
				dataSet.close();
			}
			/**
			 * 返利源数据抓取
			 */
			if(monthlydate==null) {
				// Pre-budget rows are added after the monthly rows and only when no monthly date
				// was chosen, so the grid then holds both sources.
				DataSet rebateSet = getDataSet(rebatefilter);
				while (rebateSet != null && rebateSet.hasNext()) {
					row = rebateSet.next();
					entry = entryEntity.addNew();
					// fidStatementMap has Long keys, so the lookup hits only when the row's id comes
					// back as a Long. Otherwise paytype is left unset.
					DynamicObject rebatestatement = fidStatementMap.get(row.get("id"));
					if(rebatestatement!=null) {
						//方案表支付方式
					    entry.set("paytype", rebatestatement.getString("paytype"));
					}
					// sign switches to rebate so that setEntryProperty derives the adjusted
					// amounts from the row instead of copying them; it stays rebate for every
					// later row.
					sign="rebate";
					//公共数据赋值
					setEntryProperty(entryEntity,entry,row,currMap,unitMap,beforerebateMap,regionIds,sign,monthlyentity);
				}
				if(rebateSet!=null) {
					rebateSet.close();
				}
				
			}
			/* END分开存放*/
			//刷新表格
			this.getView().updateView("entryentity");
		
		}
		this.getView().hideLoading();
		super.afterDoOperation(e);
	}
	/**
	 * Returns an empty zero-capacity map here; being protected, it can be overridden by a subclass
	 * to supply region ids.
	 */
	protected Map<String, Set<Object>> getRegionIdsByUser() {
		return new HashMap<>(0);
	}
	/**
	 * Copies display columns by alias from either query into entry, then derives the money fields.
	 * The aliases selected in getDataSet and getMonthlyDataSet must match the names read here. A
	 * failing read or set is caught below, leaving the line partly filled while the caller's loop
	 * continues.
	 */
	public void setEntryProperty(DynamicObjectCollection entryEntity,DynamicObject entry,Row row,Map<Object,DynamicObject> currMap,Map<Object,DynamicObject> unitMap,Map<Object,DynamicObject> beforerebateMap,Map<String,Set<Object>> regionIds,String sign,DynamicObject monthlyentity){
		try {
			//返利预提单据号
			entry.set("billno", row.getString("billno"));
			//返利预提单据名称
			entry.set("billname", row.getString("billname"));
			//责任域
			entry.set("rpaname", row.getString("rpaname"));
			//责任域编码
			entry.set("rpanamecode", row.getString("rpanamecode"));
			//对接代表处
			entry.set("offname", row.getString("offname"));
			//对接代表处编码
			entry.set("offnamecode", row.getString("offnamecode"));
			//国家
			entry.set("arename", row.getString("arename"));
			//国家编码
			entry.set("arenamecode", row.getString("arenamecode"));
			//业务组织
			entry.set("businessorg", row.getString("businessorg"));
			//返利源模板编码
			entry.set("policynumber", row.getString("policynumber"));
			//返利源模版
			entry.set("policy", row.getString("policy"));
			//直供渠道客户
			entry.set("dircustomername", row.getString("dircustomername"));
			//直供渠道客户编码
			entry.set("dircustomerid", row.getString("dircustomerid"));
			//渠道
			entry.set("channelid",row.getString("channelid"));
			//渠道二组
			entry.set("secondgroupname",row.getString("secondgroupname"));
			//合同主体
			entry.set("rpconname", row.getString("rpconname"));
			//合同主体编码
			entry.set("rpconnumber", row.getString("rpconnumber"));
			//政策模板名称
			entry.set("formulaname", row.getString("formulaname"));
			//返利激励类型
			entry.set("rpincentivetype", row.getString("rpincentivetype"));
			//返利激励子类型
			entry.set("rpincentivesubtyp", row.getString("rpincentivesubtyp"));
			//返利结算周期
			entry.set("rpbudgetcycle", row.getString("rpbudgetcycle"));
			//计算型类型
			entry.set("rpdestcaculatetype", row.getString("rpdestcaculatetype"));
			//开始时间
			entry.set("rpbegindate", row.getDate("rpbegindate"));
			//结束时间
			entry.set("rpenddate", row.getDate("rpenddate"));
			//阶梯类型
			entry.set("laddertype", row.getString("laddertype"));
			//销售订单号
			entry.set("saleorderqty",row.getString("saleorderqty"));
			//品牌
			entry.set("brand", "Acme");
			//四级产品线
			entry.set("productclass4", row.getString("productclass4"));
			//三级产品线
			entry.set("productclass3", row.getString("productclass3"));
			//二级产品线
			entry.set("productclass2", row.getString("productclass2"));
			//一级产品线
			entry.set("productclass1", row.getString("productclass1"));
			//产品编码
			entry.set("productcode", row.getString("productcode"));
			//产品型号
			entry.set("entproductmodel", row.getString("entproductmodel"));
			//预算币种
			entry.set("rpprecurrency", currMap.get(row.get("rpprecurrency")));
			//出货量
			entry.set("entconsignqty", row.getBigDecimal("entconsignqty"));
			//有效预算销售额
			entry.set("effectamount", row.getBigDecimal("effectamount"));
			//实际返利（USD）
			entry.set("actualunitrebate", row.getBigDecimal("actualunitrebate"));
			//已出货量
			entry.set("hasbudgetqty", row.getString("hasbudgetqty"));
			//已结算金额
			entry.set("hasbudgetamount", row.getBigDecimal("hasbudgetamount"));
			//是否预算执行完毕
			entry.set("isbudgetfinishend", row.getString("isbudgetfinishend"));
			//预算单位
			entry.set("unitid",unitMap.get(row.get("unitid")));
			//是否含税
			if(Boolean.TRUE.equals(row.get("istax"))){
				// istax is Y only when the row value is Boolean true; null or any other value
				// gives N.
				entry.set("istax", "Y");
			}else {
				entry.set("istax", "N");
			}
			// Replaces the string value set above with Y/N; an empty flag is N, as for istax.
			if(Boolean.TRUE.equals(row.get("isbudgetfinishend"))){
				entry.set("isbudgetfinishend", "Y");
			}else {
				entry.set("isbudgetfinishend", "N");
			}
			//利润率
			BigDecimal profitrate=zeroIfEmpty(row.getBigDecimal("profitrate")).setScale(2, BigDecimal.ROUND_UP);
			entry.set("profitrate", profitrate.toString()+"%");
			//有效预算销售额
			BigDecimal adjustendamount= zeroIfEmpty(row.getBigDecimal("effectamount"));
			//出货量
			BigDecimal entconsignqty= zeroIfEmpty(row.getBigDecimal("entconsignqty"));
			//USD/台
			if(entconsignqty.compareTo(BigDecimal.ZERO)>0) {
				// Runs only for a positive quantity, so a zero or negative shipment never divides,
				// and perunamount is then left unset. Example: 1000 over 3 rounds up to 333.34.
				BigDecimal perunamount=adjustendamount.divide(entconsignqty,2,BigDecimal.ROUND_UP);
				entry.set("perunamount",perunamount);
			}
			//预期返利（含税）= 有效预算销售额（USD）- 已结算金额（USD）
			BigDecimal entrebateamount=adjustendamount.subtract(zeroIfEmpty(row.getBigDecimal("hasbudgetamount")));
			entry.set("entrebateamount", entrebateamount);
			//税率
			String rate="0";
			String rparea = row.getString("arenamecode");
			// Only a country number of exactly CN gets 13%; any other or empty code gets 0, so the
			// divisor below is either 1.13 or 1.
			if("CN".equals(rparea)) {
				rate="0.13";
				//国家编码为CN时税率取13%
				entry.set("taxrate", "13%");
			}else {
				entry.set("taxrate", "0%");
			}
			// Example: 1000 for CN gives 1000 / 1.13 = 884.955…, which rounds up to 884.96; for
			// any other country the amount stays 1000.00.
			BigDecimal rateall=new BigDecimal(rate).add(BigDecimal.ONE);
			//预期返利（不含税）= 预期返利（含税）/（1+税率）
			entry.set("prosaleamountistax", entrebateamount.divide(rateall,2,BigDecimal.ROUND_UP));
			//是否非月度提算数据
			if("rebate".equals(sign)) {
				//调整有效预算销售额
				entry.set("adjustendamount",adjustendamount);
				//调整有效已结算金额
				BigDecimal hasbudgetamount=zeroIfEmpty(row.getBigDecimal("hasbudgetamount"));
				// Pre-budget rows carry no adjustments, so the adjusted sales, settled amount,
				// rebate and net rebate repeat the unadjusted figures computed above.
				entry.set("adjustendsettleamount",hasbudgetamount);
				//调整有效预期返利（含税）=调整有效预算销售额-调整有效已结算金额
				BigDecimal adjustrebateamount=adjustendamount.subtract(hasbudgetamount);
				entry.set("adjustrebateamount", adjustrebateamount);
				//调整有效预期返利（不含税）= 调整有效预期返利（含税）/（1+税率）
				entry.set("adjustrebateamountnotax", adjustrebateamount.divide(rateall,2,BigDecimal.ROUND_UP));
			}else {
				// Monthly rows keep the adjusted figures stored on the monthly entry, the same
				// four columns setAdjustData already copied.
				entry.set("adjustendamount", row.getBigDecimal("adjustendamount"));
				entry.set("adjustendsettleamount", row.getBigDecimal("adjustendsettleamount"));
				entry.set("adjustrebateamount", row.getBigDecimal("adjustrebateamount"));
				entry.set("adjustrebateamountnotax", row.getBigDecimal("adjustrebateamountnotax"));
			}
		
		}catch (Exception e) {
			// The exception is logged at info level and not rethrown, so one bad row does not stop
			// the query; fields set before the failure stay on the line.
			logger.info("返利预提报表单据体赋值报错:",e);
		}
	}
	/**
	 * An empty profit rate, quantity or amount column counts as 0.
	 */
	private static BigDecimal zeroIfEmpty(BigDecimal value) {
		return value==null ? BigDecimal.ZERO : value;
	}
	/**
	 * 返利源模板预算应用关系，key为源单id，value为目标单id
	 *
	 * @return
	 */
	private static Map<Long,Long> getRebatestatementMap() {
		// Reads every relation row of the statement link table on the drp route, with no filter.
		// The key is the source bill id and the value is the target bill id. A source linked to
		// several targets keeps only the last row read, and SQL NULL ids come back as 0 through
		// getLong.
		StringBuilder sql = new StringBuilder();
		sql.append("select FTBILLID,FSBILLID from t_occpic_rebatestatement_tc");
		return DB.query(
				DBRoute.of("drp"),
				sql.toString(),
				new Object[] {},
				new ResultSetHandler<Map<Long,Long>>() {
					@Override
					public Map<Long,Long> handle(ResultSet rs) throws Exception {
						// The fetch size serves only as the map's initial capacity.
						Map<Long,Long> resultMap = new HashMap<Long,Long>(rs.getFetchSize());
						while (rs.next()) {
							resultMap.put(rs.getLong("FSBILLID"),rs.getLong("FTBILLID"));
						}
						return resultMap;
					}
				}
				);

	}
	/**
	 * 返利源返利政策数据
	 * @return
	 */
	private DataSet getDataSet(QFilter filter) {
		// Yields one row per pre-budget entry line, since entry fields are selected alongside
		// header fields, with the newest bill first. The four product class levels climb the
		// product group tree: the group's parent is level four and each further parent is one
		// level higher.
		ORM orm = ORM.create();
		return orm.queryDataSet(this.getClass().getName(),"occpic_rebateprebudget",
				"rpareadep rpareadepid,rprepresentoffice officeid,id,billno,name billname,rpareadep.name rpaname,rpareadep.number rpanamecode,rprepresentoffice.name offname,rprepresentoffice.number offnamecode,rparea.name arename,"
				+ "rparea.number arenamecode,businessorg.number businessorg,rebatepolicy.number policynumber,rebatepolicy.name policy,"
				+ "channel.number channelid,customer.name dircustomername,customer.number dircustomerid,rpcontractsubject.number rpconnumber,rpcontractsubject.name rpconname,rpchannelsecondgroup.name secondgroupname,"
				+ "rppdestformula.rebateformula formulaname,rpincentivetype,rpbudgetcycle,rpincentivesubtyp,rpdestcaculatetype,rpbegindate,rpenddate,laddertype.name laddertype,"
				+ "entryentity.framecontractnumber saleorderqty,entryentity.product.group.parent.name productclass4,"
				+ "entryentity.product.group.parent.parent.name productclass3,entryentity.product.group.parent.parent.parent.name productclass2,"
				+ "entryentity.product.group.parent.parent.parent.parent.name productclass1,entryentity.product.product_code productcode,"
				+ "entryentity.product.name entproductmodel,rpprecurrency rpprecurrency,"
				+ "entryentity.profitrate profitrate,entryentity.proconsignqty entconsignqty,entryentity.hasbudgetqty enthasbudgetqty,"
				+ "entryentity.rebateamount effectamount,entryentity.actualunitrebate actualunitrebate,entryentity.hasbudgetqty hasbudgetqty,"
				+ "entryentity.hasbudgetamount hasbudgetamount,isbudgetfinish isbudgetfinishend,entryentity.istax istax,"
				+ "entryentity.id entryentityid,entryentity.unitid unitid",
				new QFilter[] { filter},"createtime desc");
	}
	/**
	 * 返利月度提算数据
	 * @param monthlydate
	 * @param filter
	 * @return
	 */
	private Map<String,Object> getMonthlyDataSet(Date monthlydate,QFilter filter) {
		// Adds the month, enable = 1 and status C to the passed filter itself, so the caller's
		// monthlyfilter is changed as well.
		Map<String,Object> monthlyMap=new HashMap<>();
		//返利月度提算 日期
		if(monthlydate!=null) {
			Calendar ca = Calendar.getInstance();
			ca.setTime(monthlydate);
			int year = ca.get(Calendar.YEAR);
			// Calendar months are zero-based, so March is passed to the helper as 2.
			int month = ca.get(Calendar.MONTH);
			Date debateDate = DateUtil.getDateFormat(DateUtil.getFirstDayOfMonth1(year, month));
			//日期格式化 yyyy-MM
			String name = DateUtil.getDateFormat(debateDate, "yyyy-MM");
			// The condition compares monthlydate with the yyyy-MM text built above.
			filter.and("monthlydate",QCP.equals,name);
		}
		filter.and("enable",QCP.equals,"1");
		filter.and("status",QCP.equals,"C");
		// Only ids are loaded here; the first one returned is then loaded in full, and with no
		// match the map gets no monthlyentity key.
		DynamicObject[] rebatepreList = BusinessDataServiceHelper.load("occpic_rebatemonthly","id", filter.toArray());
		if(rebatepreList.length>0) {
			DynamicObject monthlyentity = BusinessDataServiceHelper.loadSingle(rebatepreList[0].getPkValue(), "occpic_rebatemonthly");
			monthlyMap.put("monthlyentity", monthlyentity);
		}
		ORM orm = ORM.create();
		// The DataSet is built even when no bill matched, and it is returned open; the caller
		// iterates and closes it. Rows are one per monthly entry line, with the newest bill first.
		DataSet standardset = orm.queryDataSet(this.getClass().getName(),"occpic_rebatemonthly",
				"entryentity.rpareadep.id rpareadepid,entryentity.rprepresentoffice.id officeid,monthlydate,entryentity.billno billno,entryentity.billname billname,entryentity.rpareadep.name rpaname,"
				+ "entryentity.rpareadep.number rpanamecode,entryentity.rprepresentoffice.name offname,entryentity.rprepresentoffice.number offnamecode,entryentity.rparea.name arename,"
				+ "entryentity.rparea.number arenamecode,entryentity.businessorg.number businessorg,entryentity.repolicytarget.number policynumber,entryentity.repolicytarget.name policy,"
				+ "entryentity.channel.number channelid,entryentity.customer.name dircustomername,entryentity.customer.number dircustomerid,entryentity.channelsecondgroup.name secondgroupname,"
				+ "entryentity.rpcontractsubject.name rpconname,entryentity.rpcontractsubject.number rpconnumber,entryentity.rppdestformula formulaname,entryentity.rpincentivetype rpincentivetype,"
				+ "entryentity.rpbudgetcycle rpbudgetcycle,entryentity.rpincentivesubtyp rpincentivesubtyp,entryentity.rpdestcaculatetype rpdestcaculatetype,entryentity.rpbegindate rpbegindate,"
				+ "entryentity.rpenddate rpenddate,entryentity.laddertype.name laddertype,entryentity.saleorderqty saleorderqty,entryentity.rpprecurrency rpprecurrency,"
				+ "entryentity.firstproductclass.name productclass1,entryentity.secondproductclass.name productclass2,entryentity.thirdproductclass.name productclass3,"
				+ "entryentity.fourproductclass.name productclass4,entryentity.productcode productcode,entryentity.productmodel.name entproductmodel,entryentity.profitrate profitrate,"
				+ "entryentity.perunitrebateamount perunamount,entryentity.consignqtynumer entconsignqty,entryentity.rebateamount effectamount,entryentity.settleamount actualunitrebate,"
				+ "entryentity.hassettlenumber hasbudgetqty,entryentity.hasbudgetamount hasbudgetamount,entryentity.unitid unitid,entryentity.prosaleamount entrebateamount,entryentity.prosaleamountistax prosaleamountistax,"
				+ "entryentity.effectadjustamount effectadjustamount,entryentity.settleadjustamount settleadjustamount,entryentity.adjustendamount adjustendamount,entryentity.adjustendsettleamount adjustendsettleamount,"
				+ "entryentity.adjustrebateamount adjustrebateamount,entryentity.adjustrrnotaxamount adjustrebateamountnotax,entryentity.isbudgetfinish isbudgetfinishend,entryentity.istax istax,entryentity.taxrate taxrate,entryentity.paytype paytype,entryentity.id monthlyentityid",
				new QFilter[] {filter},"createtime desc");
		monthlyMap.put("dataSet", standardset);
		return monthlyMap;
	}
	/**
	 * 同步调整数据
	 * @param entry
	 * @param row
	 */
	public void setAdjustData(DynamicObject entry,Row row) {
		// Copies the six stored adjustment amounts from a monthly row. Only the monthly loop calls
		// it, and it does so before setEntryProperty.
		entry.set("effectadjustamount", row.getBigDecimal("effectadjustamount"));
		entry.set("settleadjustamount", row.getBigDecimal("settleadjustamount"));
		entry.set("adjustendamount", row.getBigDecimal("adjustendamount"));
		entry.set("adjustendsettleamount", row.getBigDecimal("adjustendsettleamount"));
		entry.set("adjustrebateamount", row.getBigDecimal("adjustrebateamount"));
		entry.set("adjustrebateamountnotax", row.getBigDecimal("adjustrebateamountnotax"));
		
	}
	
}
