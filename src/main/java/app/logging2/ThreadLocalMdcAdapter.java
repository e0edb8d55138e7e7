/*
 * MDC adapter built on SLF4J's BasicMDCAdapter, with an extra inheritable thread-local that gives
 * each new child thread its own copy of the parent thread's map.
 */
package app.logging2;

import java.util.HashMap;
import java.util.Map;

public class ThreadLocalMdcAdapter extends org.slf4j.helpers.BasicMDCAdapter implements org.slf4j.spi.MDCAdapter {
    private final ThreadLocalHolder threadLocalMap = new ThreadLocalHolder();
    private final InheritableThreadLocal inheritableThreadLocal = new InheritableThreadLocal() {
        @Override
        protected Object childValue(Object parentValue) {
            // Copying means that later changes a child makes to its map leave the parent's map
            // alone, and the reverse.
            return this.copyMap((Map) parentValue);
        }

        protected Map copyMap(Map parentValue) {
            // If the parent has no map, the child also starts with none rather than with an empty
            // map.
            if (parentValue == null) {
                return null;
            } else {
                Map hashMap = new HashMap();
                hashMap.putAll(parentValue);
                return hashMap;
            }
        }
    };

}
