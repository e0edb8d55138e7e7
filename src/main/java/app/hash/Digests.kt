/*
 * Hashes a string's UTF-8 bytes and returns the digest as lowercase hex.
 */
package app.hash

import java.security.MessageDigest

@OptIn(ExperimentalStdlibApi::class)
fun String.hash(algorithm: HashAlgorithm): String {
    // Throws NoSuchAlgorithmException if the runtime lacks this algorithm.
    val digest = MessageDigest.getInstance(algorithm.algorithmName)
    val hashBytes = digest.digest(toByteArray(Charsets.UTF_8))
    return hashBytes.toHexString()
}
