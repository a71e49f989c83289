// Stand-in for com.hyphenate.chat.EMCursorResult of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate.chat;

import java.util.List;

/**
 * One page of a fetched list and the cursor for the next page ("" when nothing is left).
 */
public class EMCursorResult<T> {
    private final List<T> data;
    private final String cursor;

    EMCursorResult(List<T> data, String cursor) {
        this.data = data;
        this.cursor = cursor;
    }

    public List<T> getData() {
        return data;
    }

    public String getCursor() {
        return cursor;
    }
}
