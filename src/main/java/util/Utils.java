/*
 * isEmpty counts null and a zero-length string alike as empty.
 */
package util;

public class Utils {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
