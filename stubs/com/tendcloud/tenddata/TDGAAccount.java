// Small replacement for TalkingData Game Analytics, which no registry serves: an account whose
// every setter is logged.
package com.tendcloud.tenddata;

import android.util.Log;

/**
 * Setters only write debug logs keyed by the account id; unlike TalkingData's SDK, no account data
 * is kept or reported.
 */
public class TDGAAccount {
    public enum AccountType { ANONYMOUS, REGISTERED, TYPE1, TYPE2, TYPE3, TYPE4, TYPE5, TYPE6 }

    public enum Gender { UNKNOW, MALE, FEMALE }

    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        Log.d(TalkingDataGA.TAG, "setAccount " + accountId);
        return new TDGAAccount(accountId);
    }

    private void log(String what, Object value) {
        Log.d(TalkingDataGA.TAG, accountId + " " + what + " " + value);
    }

    public void setAccountName(String name) {
        log("setAccountName", name);
    }

    public void setAccountType(AccountType type) {
        log("setAccountType", type);
    }

    public void setLevel(int level) {
        log("setLevel", level);
    }

    public void setGender(Gender gender) {
        log("setGender", gender);
    }

    public void setAge(int age) {
        log("setAge", age);
    }

    public void setGameServer(String server) {
        log("setGameServer", server);
    }
}
