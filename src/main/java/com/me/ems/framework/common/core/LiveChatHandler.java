/*
 * Holds the widget base URLs and the widget-code key, and a hook that adds product-specific live
 * chat data into the given map.
 */
package com.me.ems.framework.common.core;

import java.util.Map;

public interface LiveChatHandler {
    String COMMON_URL = "https://salesiq.zoho.com/widget";
    String CHINESE_URL = "https://salesiq.zoho.com.cn/widget";
    
    String WIDGET_CODE = "widgetCode";
    
    public void getProductSpecificLiveChatData(Map<String, Object> dataObject);
}
