// Stand-in for the Facebook SDK's sign-in result (the SDK can't run here): the user's token, id and name.
package com.facebook.login;

public class LoginResult {
    public final String token;
    public final String id;
    public final String name;

    public LoginResult(String token, String id, String name) {
        this.token = token;
        this.id = id;
        this.name = name;
    }
}
