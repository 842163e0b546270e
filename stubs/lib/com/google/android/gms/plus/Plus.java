/*
 * Stand-in for Google Play services' Plus API (a sign-in service that can't be had here). The
 * device's signed-in account is the static deviceAccount slot: null on this machine, filled only by
 * tests.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public static final Object API = new Object();

    public static Person deviceAccount;

    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    private Plus() {
    }

    public static class Account {
        public void clearDefaultAccount(GoogleApiClient client) {
        }

        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? deviceAccount.getAccountName() : null;
        }
    }

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? deviceAccount : null;
        }
    }
}
