/*
 * Lists the products, each paired with a fixed lowercase hyphenated string returned by getValue,
 * for example uikit-compose-chat for UIKIT_COMPOSE_CHAT.
 */
package app.sdk;

public enum ProductType {
    
    AUTH("auth"),
    CHAT("chat"),
    CALLS("calls"),
    DESK("desk"),
    LIVE("live"),
    UIKIT_CHAT("uikit-chat"),
    UIKIT_COMPOSE_CHAT("uikit-compose-chat"),
    UIKIT_LIVE("uikit-live"),
    AI_AGENT("ai-agent");

    private final String value;

    private ProductType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
