package com.soldevel.passport.xdsdk;

/**
 * Receives the code that the server's captcha page hands back.
 */
public interface IVerifyListener {
    /**
     * The code is passed on as the page gave it.
     */
    void submit(String code);
}
