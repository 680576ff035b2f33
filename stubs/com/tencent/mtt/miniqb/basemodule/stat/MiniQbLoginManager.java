/*
 * Stand-in for the browser account's sign-in service, which is not rebuilt here. Nobody signs in
 * on this host; logout forgets the account that was signed in, if any.
 */
package com.tencent.mtt.miniqb.basemodule.stat;

import android.util.Log;

public class MiniQbLoginManager {

    private static final MiniQbLoginManager INSTANCE = new MiniQbLoginManager();

    private String account;

    public static MiniQbLoginManager getInstance() {
        return INSTANCE;
    }

    public void logout() {
        Log.i("MiniQbLoginManager", account == null ? "no account signed in" : "signed out " + account);
        account = null;
    }
}
