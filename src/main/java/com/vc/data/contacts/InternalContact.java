/*
 * Shared constants: a call id prefix and a domain separator.
 */
package com.vc.data.contacts;

public class InternalContact {

    public static final String CALL_ID_PREFIX_TEL = "#tel:";
    public static final String DOMAIN_SEPARATOR = "@";

}
