package app.common.text.util;

public class StringUtils {

    /**
     * Joins the two strings; a null one reads as "null".
     */
    public static String concat(String first, String second) {
        return first + second;
    }
}
