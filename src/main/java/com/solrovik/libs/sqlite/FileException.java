/*
 * Checked exception that only carries a detail message for its superclass.
 */
package com.solrovik.libs.sqlite;

public class FileException extends Exception {
    public FileException(String detailMessage) {
        super(detailMessage);
    }
}
