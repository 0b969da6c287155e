/*
 * getUserByPhone returns null when no row matches; insert uses Room's default abort, so a repeated
 * phone throws.
 */
package com.rallavik.huangjinkuaixun.model;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface UserDao {
    @Query("SELECT * FROM user WHERE phone = :phone")
    User getUserByPhone(String phone);

    @Insert
    void insert(User user);

    @Update
    void update(User user);
}
