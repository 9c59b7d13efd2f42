// Stand-in for the maker's view framework (not on any registry): serves a list view by name over HTTP: creates the view's action, asks it for its SelectQuery and criteria with a ViewContext built from the request, runs the query and answers the rows as JSON.
package com.adventnet.client.view.web;

import com.adventnet.client.components.table.web.TableDatasetModel;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GET {mount}/{viewName}: the view's action class is named in ${server.home}/conf/views.properties
 * (viewName=class). The action's getSelectQuery(customViewId, ViewContext) and
 * setCriteria(SelectQuery, ViewContext) build the query from the request params; the rows are
 * answered as {"viewName", "columns", "rows", "totalRecordsCount"}. The view configuration holds
 * one ACTableViewConfig row (NAME, CVNAME) whose second column is the custom view id.
 */
public class ViewServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(ViewServlet.class.getName());
    private final Properties views = new Properties();

    @Override
    public void init() throws ServletException {
        File conf = new File(System.getProperty("server.home") + File.separator + "conf" + File.separator + "views.properties");
        try (InputStream in = new FileInputStream(conf)) {
            views.load(in);
        } catch (IOException e) {
            throw new ServletException("Cannot read the view configuration " + conf, e);
        }
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String viewName = request.getPathInfo() == null ? "" : request.getPathInfo().replaceAll("^/+|/+$", "");
        String actionClass = views.getProperty(viewName);
        if (actionClass == null) {
            writeJSON(response, HttpServletResponse.SC_NOT_FOUND, new JSONObject().put("error", "No view named " + viewName).toString());
            return;
        }
        try {
            ViewContext viewContext = new ViewContext(viewName, request, new ViewModel(viewName, getViewConfiguration(viewName)));
            Object action = Class.forName(actionClass.trim()).getDeclaredConstructor().newInstance();
            Object customViewId = viewContext.getModel().getViewConfiguration().getFirstValue("ACTableViewConfig", 2);
            SelectQuery query = (SelectQuery) action.getClass().getMethod("getSelectQuery", Object.class, ViewContext.class).invoke(action, customViewId, viewContext);
            action.getClass().getMethod("setCriteria", SelectQuery.class, ViewContext.class).invoke(action, query, viewContext);
            TableDatasetModel model = runQuery(query);
            JSONObject result = new JSONObject();
            result.put("viewName", viewName);
            result.put("columns", new JSONArray(model.getColumnNames()));
            JSONArray rows = new JSONArray();
            for (List<Object> row : model.getRows()) {
                JSONArray values = new JSONArray();
                for (Object value : row) {
                    values.put(value == null ? JSONObject.NULL : value instanceof Number || value instanceof Boolean || value instanceof String ? value : value.toString());
                }
                rows.put(values);
            }
            result.put("rows", rows);
            result.put("totalRecordsCount", model.getTotalRecordsCount());
            writeJSON(response, HttpServletResponse.SC_OK, result.toString());
        } catch (Exception e) {
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
            LOGGER.log(Level.SEVERE, "Cannot serve the view " + viewName, cause);
            writeJSON(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new JSONObject().put("error", String.valueOf(cause)).toString());
        }
    }

    private static DataObject getViewConfiguration(String viewName) throws Exception {
        WritableDataObject dataObject = new WritableDataObject();
        Row row = new Row("ACTableViewConfig");
        row.set("NAME", viewName);
        row.set("CVNAME", viewName);
        dataObject.addRow(row);
        return dataObject;
    }

    /** Runs the query; the columns are the query's select columns, by alias or name, in order. */
    private static TableDatasetModel runQuery(SelectQuery query) throws Exception {
        List<String> columnNames = new ArrayList<>();
        for (Column column : query.getSelectColumns()) {
            columnNames.add(column.getColumnAlias() != null ? column.getColumnAlias() : column.getColumnName());
        }
        DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(query);
        List<List<Object>> rows = new ArrayList<>();
        while (dataSet.next()) {
            List<Object> row = new ArrayList<>();
            for (int i = 1; i <= columnNames.size(); i++) {
                row.add(dataSet.getValue(i));
            }
            rows.add(row);
        }
        return new TableDatasetModel(columnNames, rows, rows.size());
    }

    private static void writeJSON(HttpServletResponse response, int status, String json) throws IOException {
        response.setStatus(status);
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(json);
    }
}
