/*
 * An enum that pairs digest choices with MessageDigest names; SHA-1 is its only entry.
 */
package app.hash

/**
 * A digest algorithm, named as [java.security.MessageDigest.getInstance] expects it.
 */
enum class HashAlgorithm(val algorithmName: String) {
    SHA1("SHA-1"),
}
