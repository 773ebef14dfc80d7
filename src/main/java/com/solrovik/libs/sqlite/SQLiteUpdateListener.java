/*
 * Listener given a change kind, database name, table name and row id.
 */
package com.solrovik.libs.sqlite;

public interface SQLiteUpdateListener {
    enum Type {
        INSERT,
        DELETE,
        UPDATE
    }

    void onUpdate(Type type, String database, String table, long rowId);
}
