package com.bytedance.ttgame.rn.model;

/**
 * The signed-in user as JS receives it.
 */
public class RnUserInfo {
    public String access_token;
    public String sdk_open_id;
    public String channel;
}
