// Stand-in for a minified library type used only by library code the app never runs.
package util;

public class StringUtil {
    public static boolean contains(String a, String b) { return false; }

    public static String normalizeCountry(String country) { return country; }
}
