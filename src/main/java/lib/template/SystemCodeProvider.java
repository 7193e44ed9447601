package lib.template;

/**
 * Code of the system whose print templates are stored. Nothing in the app sets one yet, so it
 * reads null.
 */
public class SystemCodeProvider {
    private static String systemCode;

    public static String getSystemCode() {
        return systemCode;
    }
}
