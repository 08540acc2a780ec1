package com.soldevel.passport.xdsdk;

/**
 * The sign-ins that the server's login page asks of the SDK.
 */
public interface IWebLoginListener {
    void guestLogin();

    void facebookLogin();

    void googleLogin();

    void twitterLogin();

    /**
     * Here the page supplies a user id and token, not a name and password.
     */
    void tokenLogin(int userid, String token);

    void userLogin(String name, String pwd);

    void cellphone(String phone, String captcha);
}
