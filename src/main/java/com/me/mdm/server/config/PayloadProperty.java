package com.me.mdm.server.config;

/**
 * One payload column while a profile form is copied into its payload row: the column name and the
 * value to store (which the value transform may rewrite).
 */
public class PayloadProperty {

    public String name;

    public Object value;

    public PayloadProperty() {
    }
}
