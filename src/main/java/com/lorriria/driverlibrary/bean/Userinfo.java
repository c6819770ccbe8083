/*
 * User id and state that JConnectN.loginSuccess serializes with Gson into a reply's data.
 */
package com.lorriria.driverlibrary.bean;

public class Userinfo {
    private String uid;
    private String state;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setState(String state) {
        this.state = state;
    }
}
