/*
 * Holds the signed-in player as getPassportInfo reads it from the saved passport JSON, together
 * with the separately kept platform uid.
 */
package com.soldevel.passport.sdk;

/**
 * The signed-in player, as getPassportInfo gives it.
 */
public class SDKTxwyPassportInfo {
    public final int userid;
    public final String token;
    public final String type;
    public final String name;
    public final String platformUid;

    public SDKTxwyPassportInfo(int userid, String token, String type, String name, String platformUid) {
        this.userid = userid;
        this.token = token;
        this.type = type;
        this.name = name;
        this.platformUid = platformUid;
    }
}
