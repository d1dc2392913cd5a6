/*
 * Stores one account string passed to the constructor.
 */
package com.ixdedex.mobiletalk.ui.cache;

public class AccountRecord {
    private String account;

    public AccountRecord(String account) {
        this.account = account;
    }
}
