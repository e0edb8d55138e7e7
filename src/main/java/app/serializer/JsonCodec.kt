/*
 * Converts between a JsonObject and a masked byte form. Encoding stamps a version, writes UTF-8
 * JSON, Base64-encodes it, then XORs each byte with the low 8 bits of its index. Decoding undoes
 * the XOR if asked to, then Base64-decodes and parses.
 */
package app.serializer

import android.util.Base64
import app.auth2.AuthRegistry
import logging.Logger2
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException

fun decode(bytes: ByteArray, xor: Boolean): JsonObject? {
    return decode2(bytes, xor)
}

fun encode(json: JsonObject): ByteArray {
    return encode2(json)
}

private fun decode2(bytes: ByteArray, xor: Boolean): JsonObject? {
    try {
        // For example, the byte at index 257 is XORed with 1, because 257 and 0xFF is 1. Pass xor
        // as false for input that was never masked.
        val list = if (xor) {
            // each byte is XORed with the low byte of its index
            val xored = bytes.mapIndexed { index, byte -> ((index and 0xFF) xor (byte.toInt() and 0xFF)).toByte() }
            xored.toByteArray()
        } else {
            bytes.copyOf()
        }

        val decoded = Base64.decode(list, Base64.DEFAULT)
        // A top-level value that is not an object makes asJsonObject throw, and the general catch
        // below handles that.
        return JsonParser.parseString(String(decoded, Charsets.UTF_8)).asJsonObject
    } catch (e: IllegalArgumentException) {
        Logger2.logException(e)
    } catch (e: JsonSyntaxException) {
        Logger2.logException(e)
    } catch (e: Exception) {
        Logger2.logException(e)
    }
    // Any failure is logged and results in null, never an exception.
    return null
}


private fun encode2(json: JsonObject): ByteArray {
    // This changes the caller's object and replaces any existing "version" property.
    json.addProperty("version", AuthRegistry.getVersion())

    val response = json.toString().toByteArray(Charsets.UTF_8)

    val decoded = Base64.encode(response, Base64.DEFAULT)

    // each byte is XORed with the low byte of its index
    val xored = decoded.mapIndexed { index, byte -> ((index and 0xFF) xor (byte.toInt() and 0xFF)).toByte() }

    return xored.toByteArray()
}
