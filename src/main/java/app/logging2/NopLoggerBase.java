package app.logging2;

import java.io.Serializable;

/**
 * Package-private base that declares no members of its own.
 */
abstract class NopLoggerBase implements logapi.Logger, Serializable {

}
