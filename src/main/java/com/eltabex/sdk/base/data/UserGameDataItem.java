/*
 * Plain holder for one row of the per-game table: suid, user name, game id and server id, plus the
 * rowid assigned on insert.
 */
package com.eltabex.sdk.base.data;

/**
 * Game 用户专属数据：账号、游戏 id、区服 id
 */

public class UserGameDataItem {
    public long rowid; //orm field

    public String suid; //当前账号id，即suid
    public String userName; //当前账号名
    public String gameId;
    public String serverId; //server id

    /**
     * Fields start as empty strings rather than null, and rowid stays 0 until an insert assigns
     * one.
     */
    public UserGameDataItem() {
        this.suid = "";
        this.userName = "";
        this.gameId = "";
        this.serverId = "";
        this.rowid = 0;
    }

    public UserGameDataItem(UserGameDataItem item) {
        this.suid = item.suid;
        this.userName = item.userName;
        this.gameId = item.gameId;
        this.serverId = item.serverId;
        this.rowid = item.rowid;
    }
}
