/*
 * Wraps one AccountInfo given to the constructor and exposes it only through a getter.
 */
package com.ixdedex.mobiletalk.ui.cache;

import com.ixdedex.mobiletalk.constants.AccountInfo;

public class AccountInfoHolder {
    private AccountInfo accountInfo;

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public AccountInfoHolder(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }
}
