// Stand-in for the payment terminal SDK, which cannot be had here: finds the terminal's account.
package com.calvotro.sdk.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class CloverAccount {
    public static final String ACCOUNT_TYPE = "com.calvotro.account";

    /** The terminal's account from the AccountManager, or null where there is none. */
    public static Account getAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length == 0 ? null : accounts[0];
    }
}
