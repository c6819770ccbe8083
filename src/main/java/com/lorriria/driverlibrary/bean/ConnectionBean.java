/*
 * Plain fields that Gson fills from one game message. The action decides which fields
 * JConnectN.onMessage reads. Absent int fields read 0, while absent boxed and String fields stay
 * null.
 */
package com.lorriria.driverlibrary.bean;

/**
 * 游戏发来的消息：action 为要调用的方法，callbackId 用于回复，其余为该方法的参数。
 */
public class ConnectionBean {
    public String action;
    public String callbackId;
    public int type;
    public int code;
    public Integer width;
    public Long id;
    public Long level;
    public String data;
    public String loginid;
    public String serverId;
    public String serverName;
    public String name;
    public String lastTokenInfo;
    public String eventName;
    public String msg;
    public String error;
}
