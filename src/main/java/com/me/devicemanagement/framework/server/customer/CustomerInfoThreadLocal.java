package com.me.devicemanagement.framework.server.customer;

/**
 * Per-request customer context: whether the current page is the all-customers summary page.
 */
public class CustomerInfoThreadLocal {

    private static final ThreadLocal<String> SUMMARY_PAGE = new ThreadLocal<>();

    public static void setSummaryPage(String isSummaryPage) {
        SUMMARY_PAGE.set(isSummaryPage);
    }

    public static String getSummaryPage() {
        return SUMMARY_PAGE.get();
    }

    public static void clear() {
        SUMMARY_PAGE.remove();
    }
}
