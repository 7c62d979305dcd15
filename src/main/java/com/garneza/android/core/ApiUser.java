/*
 * An account as the account server returns it: id, session token, the bind list as JSON text,
 * and the Facebook and Google accounts found in that list.
 */
package com.garneza.android.core;

public class ApiUser {
    public String id;
    public String token;
    public String bindList;
    public FacebookAccount facebookAccount;
    public GoogleAccount googleAccount;

    public static class FacebookAccount {
        public String id;
        public String displayName;
    }

    public static class GoogleAccount {
        public String id;
        public String displayName;
    }
}
