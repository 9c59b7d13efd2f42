/*
 * Builds the event log list view's query in two layers and filters it from request parameters.
 * getSelectQuery builds an inner query over EventLog and EventCode and wraps it as the derived
 * table "baseQuery". An outer query joins that table back to EventLog and, through
 * ResourceEventLogRel, to DeviceManagedDetails. A flat reference query over the same tables goes
 * with the outer query to the inherited rearrangeJoins, and a non-null result from it replaces the
 * outer query. setCriteria takes the inner query back out of the outer one, ANDs request, license
 * and desktop-module filters onto it, then calls the superclass hooks, so inner aliases and outer
 * column names must change together.
 */
package com.me.mdm.webclient.audit;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.audit.EventLogUtil;
import com.me.mdm.scalability.metaqueryfw.MDMMetaQueryVRAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Overrides the query-building and criteria hooks of MDMMetaQueryVRAction; the logger below is its
 * only field.
 */
public class MDMEventLogViewTRAction extends MDMMetaQueryVRAction {

	/**
	 * Used only by setCriteria, for an INFO line with the request parameters and a SEVERE line
	 * with any failure.
	 */
	Logger logger = Logger.getLogger(MDMEventViewerTRAction.class.getName()); 
	/* 
	 * Builds the meta query over the base query, rearranging joins against the reference query
	 */
	@Override
	public SelectQuery getSelectQuery(final Object customViewId, ViewContext viewCtx) throws Exception {
		// The steps must run in this order: the outer query needs the inner query's derived table,
		// and rearrangeJoins needs both the outer and the reference query. A null from
		// rearrangeJoins keeps the outer query as built.
		SelectQuery metaQuery = null;
		final SelectQuery baseQuery = getBaseQuery(viewCtx);
		// "baseQuery" is the table name that every derived column in getMetaQuery reads from, so
		// renaming it here means renaming it there too.
		final DerivedTable derivedTable = new DerivedTable("baseQuery", baseQuery);
		metaQuery = getMetaQuery(derivedTable, viewCtx);
		final SelectQuery referenceQuery = getReferenceQuery(viewCtx);
		final SelectQuery interChangedQuery = rearrangeJoins(metaQuery, referenceQuery, viewCtx);
		if (interChangedQuery != null) {
			metaQuery = interChangedQuery;
		}
		return metaQuery;
	}

	/* 
	 * Returns base query
	 */
	@Override
	protected SelectQuery getBaseQuery(final ViewContext viewCtx) throws Exception {
		final SelectQuery baseQuery = new SelectQueryImpl(Table.getTable("EventLog"));
		baseQuery.addJoin(new Join("EventLog", "EventCode", new String[] { "EVENT_ID" }, new String[] { "EVENT_ID" }, 2));
		String isSummaryPage = CustomerInfoThreadLocal.getSummaryPage();
		
		// The CustomerEventLog join is added only for an MSP setup outside the summary page. A
		// thread-local value of null, or of anything but "true", counts as not the summary page.
		// getReferenceQuery repeats this exact test, so both queries carry the join together or
		// not at all.
		if (CustomerInfoUtil.getInstance().isMSP() && (isSummaryPage == null || !isSummaryPage.equals("true"))) {
			baseQuery.addJoin(new Join("EventLog", "CustomerEventLog", 
					new String[] { "EVENT_LOG_ID" }, new String[] { "EVENT_LOG_ID" }, 2));// customerId condition should be added only if we are accessing it from MSP
		}
		// Each alias given here, such as "EventCode.EVENT_ID", becomes a column name of the
		// derived table, and getMetaQuery selects it by that exact string.
		baseQuery.addSelectColumn(new Column("EventCode", "EVENT_ID", "EventCode.EVENT_ID"));
		baseQuery.addSelectColumn(new Column("EventCode", "EVENT_MODULE", "EventCode.EVENT_MODULE"));
	    baseQuery.addSelectColumn(new Column("EventCode", "SUB_MODULE", "EventCode.SUB_MODULE"));
	    baseQuery.addSelectColumn(new Column("EventCode", "EVENT_MODULE_LABEL", "EventCode.EVENT_MODULE_LABEL"));
	    baseQuery.addSelectColumn(new Column("EventCode", "SUB_MODULE_LABEL", "EventCode.SUB_MODULE_LABEL"));
	    baseQuery.addSelectColumn(new Column("EventCode", "EVENT_TYPE", "EventCode.EVENT_TYPE"));

		baseQuery.addSelectColumn(new Column("EventLog", "EVENT_ID", "EventLog.EVENT_ID"));
		baseQuery.addSelectColumn(new Column("EventLog", "EVENT_LOG_ID", "EventLog.EVENT_LOG_ID"));
		baseQuery.addSelectColumn(new Column("EventLog", "EVENT_TIMESTAMP", "EventLog.EVENT_TIMESTAMP"));
		baseQuery.addSelectColumn(new Column("EventLog", "LOGON_USER_NAME", "EventLog.LOGON_USER_NAME"));
		baseQuery.addSelectColumn(new Column("EventLog", "EVENT_REMARKS_ARGS", "EventLog.EVENT_REMARKS_ARGS"));
		baseQuery.addSelectColumn(new Column("EventLog", "EVENT_REMARKS", "EventLog.EVENT_REMARKS"));
		baseQuery.addSelectColumn(new Column("EventLog", "EVENT_SOURCE_IP", "EventLog.EVENT_SOURCE_IP"));
		// The source column is EVENT_SOURCE_HOSTNAME, but the alias is EVENT_SOURCE_HOST_NAME, and
		// getMetaQuery reads the alias, not the column name.
		baseQuery.addSelectColumn(new Column("EventLog", "EVENT_SOURCE_HOSTNAME", "EventLog.EVENT_SOURCE_HOST_NAME"));
		return baseQuery;
	}
	
    /* 
     * Returns Meta query built over the base query derived table
     */
	@Override
	protected SelectQuery getMetaQuery(final DerivedTable baseQueryDtab, ViewContext viewContext) {
		final SelectQuery metaQuery = new SelectQueryImpl(baseQueryDtab);
		// The derived table is joined to EventLog through its alias column "EventLog.EVENT_LOG_ID"
		// with join type 2, like the EventCode join in the inner query.
		metaQuery.addJoin(new Join(baseQueryDtab, Table.getTable("EventLog"), new String[] { "EventLog.EVENT_LOG_ID" }, new String[] { "EVENT_LOG_ID" }, 2));
		// ResourceEventLogRel and DeviceManagedDetails are joined with join type 1, unlike the
		// type 2 joins above.
		metaQuery.addJoin(new Join(baseQueryDtab, Table.getTable("ResourceEventLogRel"), new String[] { "EventLog.EVENT_LOG_ID" }, new String[] { "EVENT_LOG_ID" }, 1));
		metaQuery.addJoin(new Join("ResourceEventLogRel", "DeviceManagedDetails", new String[] { "RESOURCE_ID" },  new String[] { "RESOURCE_ID" }, 1));

		// Device columns come straight from DeviceManagedDetails rather than from the derived
		// table. DEVICE_IMEI and DEVICE_SERIAL_NUMBER are exposed under the aliases IMEI and
		// SERIAL_NUMBER.
		metaQuery.addSelectColumn(new Column("DeviceManagedDetails", "RESOURCE_ID", "DeviceManagedDetails.RESOURCE_ID"));
		metaQuery.addSelectColumn(new Column("DeviceManagedDetails", "DETAILS_ID", "DeviceManagedDetails.DETAILS_ID"));
		metaQuery.addSelectColumn(new Column("DeviceManagedDetails", "DEVICE_IMEI", "DeviceManagedDetails.IMEI"));
		metaQuery.addSelectColumn(new Column("DeviceManagedDetails", "UDID", "DeviceManagedDetails.UDID"));
		metaQuery.addSelectColumn(new Column("DeviceManagedDetails", "DEVICE_SERIAL_NUMBER", "DeviceManagedDetails.SERIAL_NUMBER"));
		metaQuery.addSelectColumn(new Column("DeviceManagedDetails", "NAME", "DeviceManagedDetails.NAME"));


		// Each derived column keeps the alias it had in the inner query, and these aliases match
		// the ones getReferenceQuery gives the same data.
		metaQuery.addSelectColumn(new Column("baseQuery", "EventCode.EVENT_ID", "EventCode.EVENT_ID"));
		metaQuery.addSelectColumn(new Column("baseQuery", "EventCode.EVENT_MODULE", "EventCode.EVENT_MODULE"));
		metaQuery.addSelectColumn(new Column("baseQuery", "EventCode.SUB_MODULE", "EventCode.SUB_MODULE"));
		metaQuery.addSelectColumn(new Column("baseQuery", "EventCode.EVENT_MODULE_LABEL", "EventCode.EVENT_MODULE_LABEL"));
		metaQuery.addSelectColumn(new Column("baseQuery", "EventCode.SUB_MODULE_LABEL", "EventCode.SUB_MODULE_LABEL"));
		metaQuery.addSelectColumn(new Column("baseQuery", "EventCode.EVENT_TYPE", "EventCode.EVENT_TYPE"));

		metaQuery.addSelectColumn(new Column("baseQuery", "EventLog.EVENT_ID", "EventLog.EVENT_ID"));
		metaQuery.addSelectColumn(new Column("baseQuery", "EventLog.EVENT_LOG_ID", "EventLog.EVENT_LOG_ID"));
		metaQuery.addSelectColumn(new Column("baseQuery", "EventLog.EVENT_TIMESTAMP", "EventLog.EVENT_TIMESTAMP"));
		metaQuery.addSelectColumn(new Column("baseQuery", "EventLog.LOGON_USER_NAME", "EventLog.LOGON_USER_NAME"));
		metaQuery.addSelectColumn(new Column("baseQuery", "EventLog.EVENT_REMARKS_ARGS", "EventLog.EVENT_REMARKS_ARGS"));
		metaQuery.addSelectColumn(new Column("baseQuery", "EventLog.EVENT_REMARKS", "EventLog.EVENT_REMARKS"));
		metaQuery.addSelectColumn(new Column("baseQuery", "EventLog.EVENT_SOURCE_IP", "EventLog.EVENT_SOURCE_IP"));
		metaQuery.addSelectColumn(new Column("baseQuery", "EventLog.EVENT_SOURCE_HOST_NAME", "EventLog.EVENT_SOURCE_HOST_NAME"));
		return metaQuery;
	}

	/* 
	 * Returns Reference Query
	 */
	@Override
	protected SelectQuery getReferenceQuery(final ViewContext viewContext) throws Exception {
		// Unlike the outer query, this one has no derived table. Its joins are the inner query's
		// EventCode join plus the outer query's two device joins, with the same join types. Its
		// select list is the inner and outer columns under identical aliases.
		final SelectQuery referenceQuery = new SelectQueryImpl(Table.getTable("EventLog"));
		referenceQuery.addJoin(new Join("EventLog", "EventCode", new String[] { "EVENT_ID" }, new String[] { "EVENT_ID" }, 2));
		referenceQuery.addJoin(new Join("EventLog", "ResourceEventLogRel", new String[] { "EVENT_LOG_ID" }, new String[] { "EVENT_LOG_ID" }, 1));
		referenceQuery.addJoin(new Join("ResourceEventLogRel", "DeviceManagedDetails", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1));

		String isSummaryPage = CustomerInfoThreadLocal.getSummaryPage();
		
		// Must stay in step with the MSP and summary-page test in getBaseQuery, so the reference
		// and inner queries agree on the CustomerEventLog join.
		if (CustomerInfoUtil.getInstance().isMSP() && (isSummaryPage == null || !isSummaryPage.equals("true"))) {
			referenceQuery.addJoin(new Join("EventLog", "CustomerEventLog", new String[] { "EVENT_LOG_ID" }, new String[] { "EVENT_LOG_ID" }, 2));// customerId condition should be added only if we are accessing it from MSP
		}
		referenceQuery.addSelectColumn(new Column("EventCode", "EVENT_ID", "EventCode.EVENT_ID"));
		referenceQuery.addSelectColumn(new Column("EventCode", "EVENT_MODULE", "EventCode.EVENT_MODULE"));
	    referenceQuery.addSelectColumn(new Column("EventCode", "SUB_MODULE", "EventCode.SUB_MODULE"));
	    referenceQuery.addSelectColumn(new Column("EventCode", "EVENT_MODULE_LABEL", "EventCode.EVENT_MODULE_LABEL"));
	    referenceQuery.addSelectColumn(new Column("EventCode", "SUB_MODULE_LABEL", "EventCode.SUB_MODULE_LABEL"));
	    referenceQuery.addSelectColumn(new Column("EventCode", "EVENT_TYPE", "EventCode.EVENT_TYPE"));

		referenceQuery.addSelectColumn(new Column("EventLog", "EVENT_ID", "EventLog.EVENT_ID"));
		referenceQuery.addSelectColumn(new Column("EventLog", "EVENT_LOG_ID", "EventLog.EVENT_LOG_ID"));
		referenceQuery.addSelectColumn(new Column("EventLog", "EVENT_TIMESTAMP", "EventLog.EVENT_TIMESTAMP"));
		referenceQuery.addSelectColumn(new Column("EventLog", "LOGON_USER_NAME", "EventLog.LOGON_USER_NAME"));
		referenceQuery.addSelectColumn(new Column("EventLog", "EVENT_REMARKS_ARGS", "EventLog.EVENT_REMARKS_ARGS"));
		referenceQuery.addSelectColumn(new Column("EventLog", "EVENT_REMARKS", "EventLog.EVENT_REMARKS"));
		referenceQuery.addSelectColumn(new Column("EventLog", "EVENT_SOURCE_IP", "EventLog.EVENT_SOURCE_IP"));
		referenceQuery.addSelectColumn(new Column("EventLog", "EVENT_SOURCE_HOSTNAME", "EventLog.EVENT_SOURCE_HOST_NAME"));

		referenceQuery.addSelectColumn(new Column("DeviceManagedDetails", "RESOURCE_ID", "DeviceManagedDetails.RESOURCE_ID"));
		referenceQuery.addSelectColumn(new Column("DeviceManagedDetails", "DETAILS_ID", "DeviceManagedDetails.DETAILS_ID"));
		referenceQuery.addSelectColumn(new Column("DeviceManagedDetails", "DEVICE_IMEI", "DeviceManagedDetails.IMEI"));
		referenceQuery.addSelectColumn(new Column("DeviceManagedDetails", "UDID", "DeviceManagedDetails.UDID"));
		referenceQuery.addSelectColumn(new Column("DeviceManagedDetails", "DEVICE_SERIAL_NUMBER", "DeviceManagedDetails.SERIAL_NUMBER"));
		referenceQuery.addSelectColumn(new Column("DeviceManagedDetails", "NAME", "DeviceManagedDetails.NAME"));
		return referenceQuery;
	}

	/* 
	 * Reads the custom view id from the view configuration and builds the select query
	 */
	@Override
	protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
		// The view configuration's first ACTableViewConfig value at column index 2 is passed to
		// getSelectQuery as customViewId.
		DataObject tableViewDO = viewCtx.getModel().getViewConfiguration();
		Object customViewId = tableViewDO.getFirstValue("ACTableViewConfig", 2);
		return getSelectQuery(customViewId, viewCtx);
	}
	
	/*
	 * Applies the request filters as criteria on the base query
	 */
	@Override
	public void setCriteria(SelectQuery selectQuery, final ViewContext viewCtx) {
      // Every filter is read as a raw string. A null or empty value means the filter is absent,
      // and for eventModule and user so does "all".
      HttpServletRequest request = viewCtx.getRequest();
      try {
        String sourceMethod = "MDMEventLogViewTRAction::setCriteria";
        String resourceIDStr = request.getParameter("resourceID");
        String eventModule = request.getParameter("eventModule");
        String user = request.getParameter("user");
        String days = request.getParameter("days");
        String startDate = request.getParameter("startDate");
        String endDate = request.getParameter("endDate");
        String startTime = request.getParameter("startTime");
        String endTime = request.getParameter("endTime");
        logger.log(Level.INFO, "{0} -->  eventModule : {1} , user : {2} , days : {3} , startDate : {4} , endDate : {5}" , new Object[] {sourceMethod,eventModule,user,days,startDate,endDate});
        // Filters are set on the query that getBaseQueryFromMetaQuery returns from the outer
        // query, not on selectQuery itself.
        SelectQuery baseQuery = getBaseQueryFromMetaQuery(selectQuery);
        Criteria criteria=null;
        // In the MDM product, eventModule "A,B" splits to {"A","B"}, and EVENT_MODULE or
        // SUB_MODULE is compared with that array using comparator 8. Without a module filter, no
        // module criteria is set in this branch.
        if(DMApplicationHandler.isMdmProduct())
        {
        	if (eventModule != null && !eventModule.equals("") && !eventModule.equals("all")) {
        		
        		String[] module = eventModule.split(",");
        		criteria = new Criteria(Column.getColumn("EventCode", "EVENT_MODULE"), module, 8);
        		Criteria cri2 = new Criteria(Column.getColumn("EventCode", "SUB_MODULE"), module, 8);
        		criteria = criteria.or(cri2);
        		baseQuery.setCriteria(criteria);
        	}
        }
        else
        {
        	// Outside the MDM product, EVENT_MODULE must equal "MDM" in both cases. A module list
        	// only narrows SUB_MODULE further, joined with AND.
        	if (eventModule != null && !eventModule.equals("") && !eventModule.equals("all")) {
        		String[] module = eventModule.split(",");
        		criteria = new Criteria(Column.getColumn("EventCode", "EVENT_MODULE"), "MDM", 0);
        		Criteria cri2 = new Criteria(Column.getColumn("EventCode", "SUB_MODULE"), module, 8);
        		criteria = criteria.and(cri2);
        		baseQuery.setCriteria(criteria);
        	}
        	else
        	{
        		criteria = new Criteria(Column.getColumn("EventCode", "EVENT_MODULE"), "MDM", 0);
        		baseQuery.setCriteria(criteria);
        	}
        }
        
        // Reloads whatever criteria the inner query holds now. In the MDM product without a module
        // filter, that is whatever it held before this method. Each filter below ANDs onto this
        // running value and writes it back.
        criteria=baseQuery.getCriteria();
        // The user filter compares LOGON_USER_NAME with comparator 0 against the whole parameter
        // value, with no splitting on commas.
        if (user != null && !user.equals("") && !user.equals("all")) {
        	Criteria crit = new Criteria(Column.getColumn("EventLog", "LOGON_USER_NAME"), user, 0);
        	 if(criteria!=null){
         		criteria = criteria.and(crit);
        	 }
        	 else{
        		 criteria=crit;
        	 }
        	baseQuery.setCriteria(criteria);
        }

        // Only one time filter applies, checked in this order: positive startTime and endTime,
        // then startDate with endDate, then days. An empty, zero or negative startTime or endTime
        // falls through to the date branches. A non-numeric value throws into the catch below.
        if (startTime != null && !startTime.equals("") && Long.parseLong(startTime) > 0l && endTime != null && !endTime.equals("") && Long.parseLong(endTime) > 0l) {
        	
        	// Comparator 4 against startTime and comparator 6 against endTime, on the same
        	// EVENT_TIMESTAMP column.
        	Criteria timeStampCriteria = new Criteria(new Column("EventLog", "EVENT_TIMESTAMP"), Long.valueOf(Long.parseLong(startTime)), 4)
            .and(new Criteria(new Column("EventLog", "EVENT_TIMESTAMP"), Long.valueOf(Long.parseLong(endTime)), 6));
        	if(criteria!=null){
         		criteria = criteria.and(timeStampCriteria);
        	 }
        	 else{
        		 criteria=timeStampCriteria;
        	 }
        	baseQuery.setCriteria(criteria);
        }
        else if (startDate != null && !startDate.equals("") && endDate != null && !endDate.equals("")) {
        	// Used only when startTime and endTime did not both parse as positive values, so the
        	// explicit time range wins over dates.
        	Criteria crit = getTimeCriteria(startDate, endDate);
        	if(criteria!=null){
          		criteria = criteria.and(crit);
         	 }
         	 else{
         		 criteria=crit;
         	 }
        	baseQuery.setCriteria(criteria);
        }
        else if (days != null && !days.equals("")) {
          // For example, days "7" with no startDate gives timePeriod 7 × 86,400,000 = 604,800,000,
          // so timeBefore is the current time minus that. With a startDate, timeNow is that day's
          // Utils.getTime value plus 86,398,000.
          long noOfDayL = Long.parseLong(days);
          long timeNow = 0;
          if ((startDate != null) && (!startDate.equalsIgnoreCase(""))) {
            timeNow = Utils.getTime(startDate) + 86400000L - 2000L;
          } else
            timeNow = System.currentTimeMillis();
          long timePeriod = noOfDayL * 24L * 60L * 60L * 1000L;
          long timeBefore = timeNow - timePeriod;
          // startDate is passed even when null or empty.
          Criteria crit = getTimeDaysCriteria(startDate, Long.valueOf(timeBefore));
          if(criteria!=null){
         		criteria = criteria.and(crit);
         	 }
         	 else{
         		 criteria=crit;
         	 }
        	baseQuery.setCriteria(criteria);
        }

        if (resourceIDStr != null && !resourceIDStr.equals("")) {
          // A non-numeric resourceID throws NumberFormatException, which reaches the catch below.
          long resourceID = Long.parseLong(resourceIDStr);
          
          // Applied after the time filters, so it narrows rather than replaces them.
          Criteria crit = new Criteria(Column.getColumn("ResourceEventLogRel", "RESOURCE_ID"),Long.valueOf(resourceID), 0);
          
          if(criteria!=null){
         		criteria = criteria.and(crit);
         	 }
         	 else{
         		 criteria=crit;
         	 }
        	baseQuery.setCriteria(criteria);
        }

        // The license and desktop-module criteria from EventLogUtil are ANDed last whenever they
        // are non-null, so they apply whatever the request parameters ask for.
        Criteria crit = EventLogUtil.getInstance().getLicenseCriteriaForEventCode();
        if (crit != null) {
        	 if(criteria!=null){
         		criteria = criteria.and(crit);
         	 }
         	 else{
         		 criteria=crit;
         	 }
         	baseQuery.setCriteria(criteria);
        }
        Criteria desktopModuleCri = EventLogUtil.getInstance().getDesktopModuleCriteriaForEventCode();
        if (desktopModuleCri != null) {
        	 if(criteria!=null){
         		criteria = criteria.and(desktopModuleCri);
         	 }
         	 else{
         		 criteria=desktopModuleCri;
         	 }
          baseQuery.setCriteria(criteria);
        }

        // After the local filters, the superclass is asked for search criteria on the outer query,
        // its own criteria on the inner query and column sort on the outer query, in that order.
        super.setSearchCriteria(selectQuery, viewCtx);
        super.setCriteria(baseQuery, viewCtx);
        super.setColumnSort(selectQuery, viewCtx);

      } 
      catch (Exception ex) {
    	  // Any failure is logged and rethrown, so a list without the remaining criteria is not
    	  // returned.
    	  logger.log(Level.SEVERE, "Exception in MDMEventLogViewTRAction::setCriteria" , ex);
    	  throw new RuntimeException(ex);
      }
    }
	
	/**
	 * Returns the timestamp criteria between the start of the start date and the end of the end date
	 */
	private Criteria getTimeCriteria(String startDateStr, String endDateStr) {
		Long startDate = null;
		Long endDate = null;
		startDate = Utils.getTime(startDateStr);
		// The end bound adds 86,400,000 − 2,000 = 86,398,000 to the end date's value, 2,000 short
		// of one full day after it.
		endDate = Utils.getTime(endDateStr) + 86400000L - 2000L;

		Criteria crit = null;
		if (startDate != null) {
			// For example, startDateStr and endDateStr naming the same day with value T give the
			// window T through T + 86,398,000, using comparators 4 and 6.
			crit = new Criteria(Column.getColumn("EventLog", "EVENT_TIMESTAMP"), startDate, 4);
		}
		if (endDate != null) {
			Criteria criteria = new Criteria(Column.getColumn("EventLog", "EVENT_TIMESTAMP"), endDate, 6);

			// With both bounds present the result is their AND; with only one, that single bound
			// is returned.
			if (crit != null)
				crit = crit.and(criteria);
			else {
				crit = criteria;
			}
		}
		return crit;
	}
	
	/**
	 * Builds a window whose later bound is the startDateStr day plus 86,398,000 ms and whose
	 * earlier bound is earliestTime. With a startDate, the later bound equals the timeNow
	 * computed in the days branch; without one only the earlier bound applies.
	 */
	private Criteria getTimeDaysCriteria(String startDateStr, Long earliestTime) {
		Long latestTime = null;
		latestTime = Utils.getTime(startDateStr);
		// The 86,398,000 offset is added only to a non-null value, so a missing startDateStr
		// leaves latestTime null instead of shifting it.
		if (latestTime != null) {
			latestTime = latestTime + 86400000L - 2000L;
		}

		Criteria crit = null;
		if (latestTime != null) {
			crit = new Criteria(Column.getColumn("EventLog", "EVENT_TIMESTAMP"), latestTime, 6);
		}
		if (earliestTime != null) {
			// Comparator 4 makes earliestTime the lower bound, as startDate is in getTime
			// Criteria.
			Criteria criteria = new Criteria(Column.getColumn("EventLog", "EVENT_TIMESTAMP"), earliestTime, 4);

			if (crit != null)
				crit = crit.and(criteria);
			else {
				crit = criteria;
			}
		}
		// Null only when both bounds are null. setCriteria always passes a non-null
		// Long.valueOf(timeBefore), so from there the result always has at least the lower bound.
		return crit;
	}
}
