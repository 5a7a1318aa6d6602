// Stand-in for Google Analytics v3's MapBuilder (analytics is not served here): builds the empty
// hit that the EasyTracker stand-in does not send.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    /**
     * Arguments are ignored; the library's builder stores them.
     */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder();
    }

    public Map<String, String> build() {
        return new HashMap<>();
    }
}
