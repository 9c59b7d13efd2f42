package com.me.mdm.scalability.metaqueryfw;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * List-view action built on a meta query: the view's rows come from a base query used as the
 * derived table "baseQuery", wrapped by a meta query that adds counts and lookups. A reference
 * query builds the same rows from the real tables and names the columns the view may be searched
 * and sorted by. Filters go on the base query (getBaseQueryFromMetaQuery); search and sort on the
 * outer query.
 */
public abstract class MDMMetaQueryVRAction {

    private static final Logger logger = Logger.getLogger(MDMMetaQueryVRAction.class.getName());
    public static final String BASE_QUERY_ALIAS = "baseQuery";
    public static final String VIEW_CRITERIA_ATTRIBUTE = "VIEW_CRITERIA";

    private final Map<SelectQuery, SelectQuery> metaToBaseQuery = Collections.synchronizedMap(new WeakHashMap<>());
    private final Map<SelectQuery, Set<String>> metaToReferenceAliases = Collections.synchronizedMap(new WeakHashMap<>());
    private final Map<SelectQuery, SelectQuery> baseToReferenceQuery = Collections.synchronizedMap(new WeakHashMap<>());

    public SelectQuery getSelectQuery(Object customViewId, ViewContext viewCtx) throws Exception {
        SelectQuery baseQuery = getBaseQuery(viewCtx);
        SelectQuery metaQuery = getMetaQuery(new DerivedTable(BASE_QUERY_ALIAS, baseQuery), viewCtx);
        metaToBaseQuery.put(metaQuery, baseQuery);
        SelectQuery rearranged = rearrangeJoins(metaQuery, getReferenceQuery(viewCtx), viewCtx);
        return rearranged != null ? rearranged : metaQuery;
    }

    protected abstract SelectQuery getBaseQuery(ViewContext viewCtx) throws Exception;

    protected abstract SelectQuery getMetaQuery(DerivedTable baseQueryDtab, ViewContext viewCtx);

    protected abstract SelectQuery getReferenceQuery(ViewContext viewCtx) throws Exception;

    /**
     * Builds the view's query and its criteria, and keeps it on the request for the rest of the
     * request.
     */
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
        String attributeName = viewCtx.getViewName() + "_SELECTQUERY";
        SelectQuery cached = (SelectQuery) viewCtx.getRequest().getAttribute(attributeName);
        if (cached != null) {
            return cached;
        }
        DataObject tableViewDO = viewCtx.getModel().getViewConfiguration();
        Object customViewId = tableViewDO.getFirstValue("ACTableViewConfig", 2);
        SelectQuery selectQuery = getSelectQuery(customViewId, viewCtx);
        setCriteria(selectQuery, viewCtx);
        viewCtx.getRequest().setAttribute(attributeName, selectQuery);
        return selectQuery;
    }

    /**
     * Adds the criteria the view layer placed on the request (attribute VIEW_CRITERIA) to the
     * query's criteria. Subclasses call it last, with the base query, once their filters are set:
     * the base query then gets the reference query's joins for the tables those filters name.
     */
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        Object viewCriteria = viewCtx.getRequest().getAttribute(VIEW_CRITERIA_ATTRIBUTE);
        if (viewCriteria instanceof Criteria) {
            Criteria criteria = selectQuery.getCriteria();
            selectQuery.setCriteria(criteria == null ? (Criteria) viewCriteria : criteria.and((Criteria) viewCriteria));
        }
        SelectQuery baseQuery = metaToBaseQuery.containsKey(selectQuery) ? metaToBaseQuery.get(selectQuery) : selectQuery;
        addReferenceJoinsForCriteria(baseQuery, baseToReferenceQuery.get(baseQuery));
    }

    /**
     * Filters on the base query may name tables the base query does not join (the meta query joins
     * them outside the derived table). Each such table is brought in by the reference query's join
     * chain to it.
     */
    private void addReferenceJoinsForCriteria(SelectQuery baseQuery, SelectQuery referenceQuery) {
        if (baseQuery == null || referenceQuery == null || baseQuery.getCriteria() == null) {
            return;
        }
        Set<String> needed = new HashSet<>();
        collectTableAliases(baseQuery.getCriteria(), needed);
        boolean added = true;
        while (added) {
            added = false;
            Set<String> joined = new HashSet<>();
            for (Table table : baseQuery.getTableList()) {
                joined.add(table.getTableAlias().toLowerCase());
            }
            needed.removeIf(alias -> joined.contains(alias.toLowerCase()));
            if (needed.isEmpty()) {
                return;
            }
            List<Join> referenceJoins = referenceQuery.getJoins();
            for (String alias : needed) {
                Join join = findJoinChainStart(referenceJoins, alias, joined, new HashSet<>());
                if (join != null) {
                    baseQuery.addJoin(join);
                    added = true;
                    break;
                }
            }
        }
    }

    /** The first join still missing on the reference query's way from the joined tables to the alias. */
    private Join findJoinChainStart(List<Join> referenceJoins, String alias, Set<String> joined, Set<String> seen) {
        if (!seen.add(alias.toLowerCase())) {
            return null;
        }
        for (Join join : referenceJoins) {
            if (join.getReferencedTableAlias().equalsIgnoreCase(alias)) {
                String from = join.getBaseTableAlias();
                if (joined.contains(from.toLowerCase())) {
                    return join;
                }
                Join earlier = findJoinChainStart(referenceJoins, from, joined, seen);
                if (earlier != null) {
                    return earlier;
                }
            }
        }
        return null;
    }

    private static void collectTableAliases(Criteria criteria, Set<String> aliases) {
        if (criteria == null) {
            return;
        }
        if (criteria.getColumn() != null) {
            if (criteria.getColumn().getTableAlias() != null) {
                aliases.add(criteria.getColumn().getTableAlias());
            }
            return;
        }
        collectTableAliases(criteria.getLeftCriteria(), aliases);
        collectTableAliases(criteria.getRightCriteria(), aliases);
    }

    /**
     * Rebuilds the meta query around a fresh base query so the base query can be reached later
     * for filtering, and records which column aliases the reference query allows for search and
     * sort. The reference query is kept for the base query: setCriteria takes from it the joins
     * that the base query's filters need. Returns null when the meta query cannot be rebuilt; the
     * caller then keeps its own.
     */
    protected SelectQuery rearrangeJoins(SelectQuery metaQuery, SelectQuery referenceQuery, ViewContext viewCtx) {
        try {
            SelectQuery result = metaQuery;
            if (!metaToBaseQuery.containsKey(metaQuery)) {
                SelectQuery baseQuery = getBaseQuery(viewCtx);
                result = getMetaQuery(new DerivedTable(BASE_QUERY_ALIAS, baseQuery), viewCtx);
                metaToBaseQuery.put(result, baseQuery);
            }
            Set<String> aliases = new HashSet<>();
            if (referenceQuery != null) {
                for (Column column : referenceQuery.getSelectColumns()) {
                    aliases.add(column.getColumnAlias() != null ? column.getColumnAlias() : column.getColumnName());
                }
            }
            metaToReferenceAliases.put(result, aliases);
            if (referenceQuery != null) {
                baseToReferenceQuery.put(metaToBaseQuery.get(result), referenceQuery);
            }
            return result;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unable to rearrange the meta query of the view " + viewCtx.getViewName(), e);
            return null;
        }
    }

    /**
     * The base query inside the meta query's derived table "baseQuery".
     */
    protected SelectQuery getBaseQueryFromMetaQuery(SelectQuery metaQuery) {
        SelectQuery baseQuery = metaToBaseQuery.get(metaQuery);
        if (baseQuery == null) {
            throw new IllegalStateException("The query was not built by this view action");
        }
        return baseQuery;
    }

    /**
     * Request params SEARCH_COLUMN / SEARCH_VALUE: rows whose column contains the value, ignoring
     * case. The column must be one of the view's columns.
     */
    protected void setSearchCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        String searchColumn = request.getParameter("SEARCH_COLUMN");
        String searchValue = request.getParameter("SEARCH_VALUE");
        if (searchColumn == null || searchColumn.isEmpty() || searchValue == null || searchValue.isEmpty()) {
            return;
        }
        Column column = findViewColumn(selectQuery, searchColumn);
        if (column == null) {
            logger.log(Level.INFO, "Search column {0} is not a column of view {1}", new Object[]{searchColumn, viewCtx.getViewName()});
            return;
        }
        Criteria searchCriteria = new Criteria(column, "*" + searchValue + "*", 2, false);
        Criteria criteria = selectQuery.getCriteria();
        selectQuery.setCriteria(criteria == null ? searchCriteria : criteria.and(searchCriteria));
    }

    /**
     * Request params sortColumn / sortOrder ("desc" for descending). The column must be one of the
     * view's columns.
     */
    protected void setColumnSort(SelectQuery selectQuery, ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        String sortColumn = request.getParameter("sortColumn");
        if (sortColumn == null || sortColumn.isEmpty()) {
            return;
        }
        Column column = findViewColumn(selectQuery, sortColumn);
        if (column == null) {
            logger.log(Level.INFO, "Sort column {0} is not a column of view {1}", new Object[]{sortColumn, viewCtx.getViewName()});
            return;
        }
        selectQuery.addSortColumn(new SortColumn(column, !"desc".equalsIgnoreCase(request.getParameter("sortOrder"))));
    }

    private Column findViewColumn(SelectQuery selectQuery, String alias) {
        Set<String> allowed = metaToReferenceAliases.get(selectQuery);
        if (allowed != null && !allowed.isEmpty() && !allowed.contains(alias)) {
            return null;
        }
        for (Column column : selectQuery.getSelectColumns()) {
            String name = column.getColumnAlias() != null ? column.getColumnAlias() : column.getColumnName();
            if (alias.equals(name)) {
                return column;
            }
        }
        return null;
    }
}
