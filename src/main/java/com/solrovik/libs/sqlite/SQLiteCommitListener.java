/*
 * Callback interface with two no-argument hooks, named for commit and rollback.
 */
package com.solrovik.libs.sqlite;

public interface SQLiteCommitListener {
    void onCommit();

    void onRollback();
}
