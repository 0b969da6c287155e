/*
 * A single Room database file, user.db, holding only the user table at schema version 1.
 */
package com.rallavik.huangjinkuaixun.model;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {User.class}, version = 1, exportSchema = false)
public abstract class UserDatabase extends RoomDatabase {

    private static UserDatabase instance;

    public abstract UserDao getUserDao();

    // The screens query on the main thread.
    public static synchronized UserDatabase getInstanceAllowMain(Context context) {
        // synchronized ensures two first callers build only one instance; the application context
        // keeps it from holding an activity.
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), UserDatabase.class, "user.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
