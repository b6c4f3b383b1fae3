/*
 * Splits a dot-separated three-part version string into its leading part and the remaining two
 * parts rejoined with dots. For example, "A.2.6" gives head "A" and tail "2.6".
 */
package it.obridex.ROJPCSW1.model2;

import java.util.Arrays;

public class VersionParts {
    static String getHead(String value) {
        // String.split drops trailing empty parts, so "A.2." yields two parts and is rejected.
        String[] parts = value.split("\\.");

        if (parts.length != 3) {
            throw new IllegalArgumentException("Not a valid Version");
        }

        return parts[0];
    }

    private static String join(String[] parts) {
        if (parts == null || parts.length == 0)
            return "";

        StringBuilder builder = new StringBuilder(3);
        builder.append(parts[0]);

        for (int index = 1; index < parts.length; index++) {
            builder.append(".");
            builder.append(parts[index]);
        }

        return builder.toString();
    }

    static String getTail(String value) {

        String[] parts = value.split("\\.");

        if (parts.length != 3) {
            throw new IllegalArgumentException("Not a valid Version");
        }

        return join(Arrays.copyOfRange(parts, 1, parts.length));
    }
}
