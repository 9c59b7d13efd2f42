// Stand-in for the maker's view framework (not on any registry): the model of a view, holding its configuration rows.
package com.adventnet.client.view.web;

import com.adventnet.persistence.DataObject;

public class ViewModel {

    private final String viewName;
    private final DataObject viewConfiguration;

    public ViewModel(String viewName, DataObject viewConfiguration) {
        this.viewName = viewName;
        this.viewConfiguration = viewConfiguration;
    }

    public String getViewName() {
        return viewName;
    }

    public DataObject getViewConfiguration() {
        return viewConfiguration;
    }
}
