// Stand-in for com.hyphenate.chat.EMCursorResult of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate.chat;

import java.util.List;

/**
 * One page of a fetched list.
 */
public class EMCursorResult<T> {
    private final List<T> data;

    EMCursorResult(List<T> data) {
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }
}
