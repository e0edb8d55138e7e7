package app.logging2;

import java.io.Serializable;

/**
 * Package-private base that declares no members of its own.
 */
abstract class NopLoggerBase extends org.slf4j.helpers.LegacyAbstractLogger implements org.slf4j.Logger, Serializable {

    // Every level reports disabled, so the base never reaches these two.
    @Override
    protected String getFullyQualifiedCallerName() {
        return null;
    }

    @Override
    protected void handleNormalizedLoggingCall(org.slf4j.event.Level level, org.slf4j.Marker marker, String msg, Object[] arguments, Throwable throwable) {
    }

}
