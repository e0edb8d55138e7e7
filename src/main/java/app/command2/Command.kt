/*
 * Sealed root of the command types, each of which is also an AckEnvelope.
 */
package app.command2

import app.command.AckEnvelope

sealed class Command : AckEnvelope
