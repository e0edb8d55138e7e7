/*
 * Lists the client platforms, each with the lowercase string used for it, for example react-native
 * for REACT_NATIVE.
 */
package app.sdk;

public enum PlatformType {

    ANDROID("android"),
    IOS("ios"),
    JS("js"),
    UNREAL("unreal"),
    UNITY("unity"),
    REACT_NATIVE("react-native"),
    FLUTTER("flutter");

    private final String value;

    private PlatformType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
