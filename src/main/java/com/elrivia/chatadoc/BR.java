/*
 * Integer ids for data-binding variables, resolved to names by the binding mapper.
 */
package com.elrivia.chatadoc;

public class BR {

    public static final int _all = 0;

    public static final int changepassword = 1;

    public static final int forgetVar = 2;
}
