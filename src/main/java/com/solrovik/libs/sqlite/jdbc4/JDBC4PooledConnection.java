/*
 * Abstract PooledConnection whose statement event listener add and remove methods do nothing; the
 * other PooledConnection methods are left to subclasses.
 */
package com.solrovik.libs.sqlite.jdbc4;

import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public abstract class JDBC4PooledConnection implements PooledConnection {
    public void addStatementEventListener(StatementEventListener listener) {
    }

    public void removeStatementEventListener(StatementEventListener listener) {
    }
}
