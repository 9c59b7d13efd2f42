// Stand-in for the maker's view framework (not on any registry): the context a view action gets, the HTTP request and the view's model.
package com.adventnet.client.view.web;

import javax.servlet.http.HttpServletRequest;

public class ViewContext {

    private final String viewName;
    private final HttpServletRequest request;
    private final ViewModel model;

    public ViewContext(String viewName, HttpServletRequest request, ViewModel model) {
        this.viewName = viewName;
        this.request = request;
        this.model = model;
    }

    public String getViewName() {
        return viewName;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public ViewModel getModel() {
        return model;
    }
}
