/*
 * Extension properties for any SocketAddress; a value that is not an InetSocketAddress yields an
 * empty host name and port 0.
 */
package app.net

import java.net.InetSocketAddress
import java.net.SocketAddress

val SocketAddress.hostName get() = (this as? InetSocketAddress)?.hostName ?: (this as? InetSocketAddress)?.address?.hostName ?: ""

val SocketAddress.port get() = (this as? InetSocketAddress)?.port ?: 0
