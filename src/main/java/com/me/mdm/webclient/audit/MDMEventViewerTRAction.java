package com.me.mdm.webclient.audit;

/**
 * Action-log view of MDM. The view's query is built by MDMEventLogViewTRAction; this name is the
 * logger name of the action-log views.
 */
public class MDMEventViewerTRAction extends MDMEventLogViewTRAction {
}
