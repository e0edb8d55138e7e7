/*
 * Marker factory that takes all of its marker creation and lookup from the SLF4J
 * BasicMarkerFactory superclass.
 */
package app.logging2;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class BasicMarkerFactory extends org.slf4j.helpers.BasicMarkerFactory implements org.slf4j.IMarkerFactory {

    private final ConcurrentMap markerMap = new ConcurrentHashMap();

}
