/*
 * Saves and clears rows of one model type in the app's single SQLite file through ORMLite. Each
 * call asks Helper.get() for the helper of the current application context and builds a DAO from
 * its connection source, so no connection or DAO is held between calls. Helper creates only the
 * CallDTO table when the file is first made, so any other type needs its table created elsewhere
 * before use. SQL errors are printed and swallowed, so callers get no sign that a write failed.
 */
package com.elrivia.chatadoc.repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elrivia.chatadoc.structure.CallDTO;
import com.elrivia.chatadoc.utils.ApplicationContextProvider;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Stores one model class in the app's SQLite database through ORMLite.
 */
public class BaseRepository<T> {

    /**
     * The class ORMLite maps to a table; dao() reads its id column as an Integer key.
     */
    private final Class<T> type;

    public BaseRepository(Class<T> type) {
        this.type = type;
    }

    private Dao<T, Integer> dao() throws SQLException {
        // Built on every operation from whichever helper Helper.get() returns at that moment, so a
        // switch of application context is picked up at once.
        return DaoManager.createDao(Helper.get().getConnectionSource(), type);
    }

    public void saveOrUpdate(T item) {
        try {
            // An item whose id has no row is inserted; one whose id already exists overwrites that
            // row.
            dao().createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        try {
            // Deletes every row of the type's table but keeps the table itself.
            TableUtils.clearTable(Helper.get().getConnectionSource(), type);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The app's database, with a table for each stored model. One helper per application context
     * (a test host starts a new application, with its own files, for each test).
     */
    static class Helper extends OrmLiteSqliteOpenHelper {
        private static Helper instance;
        private final Context context;

        private Helper(Context context) {
            // Version 1; the open helper calls onUpgrade only when this number is raised above the
            // version stored in the file.
            super(context, "chatadoc.db", null, 1);
            this.context = context;
        }

        static synchronized Helper get() {
            Context context = ApplicationContextProvider.getContext();
            // Compared by identity: a different application context replaces the helper, so later
            // calls use that context's database file.
            if (instance == null || instance.context != context) instance = new Helper(context);
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            try {
                // Runs once, when the file has no schema yet; wrapping the error makes opening the
                // database fail instead of leaving it without the table.
                TableUtils.createTable(connectionSource, CallDTO.class);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        }
    }
}
