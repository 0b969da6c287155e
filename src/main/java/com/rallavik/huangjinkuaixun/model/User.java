/*
 * Room row of table user, keyed by phone, so each number holds one account; avatar defaults to an
 * empty string.
 */
package com.rallavik.huangjinkuaixun.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "user")
public class User {
    @PrimaryKey
    @NonNull
    public String phone;
    public String name;
    public String pwd;
    public String avatar = "";

    public User(@NonNull String phone, String name, String pwd) {
        this.phone = phone;
        this.name = name;
        this.pwd = pwd;
    }
}
