/*
 * Checked exception that only carries a detail message for its superclass.
 */
package com.solrovik.libs.sqlite;

public class NativeLibraryNotFoundException extends Exception {
    public NativeLibraryNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
