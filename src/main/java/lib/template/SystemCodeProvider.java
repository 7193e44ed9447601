package lib.template;

/**
 * Code of the system whose templates are stored; set once by the app.
 */
public class SystemCodeProvider {
    private static String systemCode;

    public static String getSystemCode() {
        return systemCode;
    }

    public static void setSystemCode(String code) {
        systemCode = code;
    }
}
