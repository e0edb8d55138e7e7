/*
 * Exposes a token, a nullable Long expiry and a clear operation.
 */
package app.dbconfig;

public interface TokenDataSource {

    void clear();

    String getToken();

    Long getExpiry();
}
