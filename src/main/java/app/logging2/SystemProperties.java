package app.logging2;

/**
 * Wraps system property access, returning {@code null} when a
 * {@link SecurityException} is thrown.
 */
public abstract class SystemProperties {
    /**
     * Returns <code>System.getProperty(name)</code>, except if there is a {@link SecurityException}, in which case this method returns
     * <code>null</code>.
     *
     * @param key
     *            see {@link System#getProperty(String)}
     * @return see {@link System#getProperty(String)}.
     * @throws IllegalArgumentException
     *             if the key is null, or see {@link System#getProperty(String)}
     */
    public static String getSystemProperty(String key) {
        // Checked up front so a null key gives IllegalArgumentException rather than the
        // NullPointerException from System.getProperty.
        if (key == null) {
            throw new IllegalArgumentException("null input");
        }
        try {
            return System.getProperty(key);
        } catch (SecurityException sm) {
            // A denied read returns the same null as an unset property, so callers cannot tell the
            // two apart.
            return null;
        }
    }

    /**
     * Fetches a system property as a boolean value.
     * The mechanism used behaves as if {@code <code>new Boolean(Boolean.getProperty(<i>key</i>)).booleanValue()</code>},
     *   except if there is a {@link SecurityException}, then {@code false} is returned.
     *
     * @param key the system property key.
     * @return the {@code boolean} value of the system property.
     */
    public static boolean getBoolean(String key) {
        String value = getSystemProperty(key);
        if (value == null)
            return false;
        // Only "true", in any letter case, counts. "yes", "1" or an empty string all give false.
        return value.equalsIgnoreCase("true");
    }
}
