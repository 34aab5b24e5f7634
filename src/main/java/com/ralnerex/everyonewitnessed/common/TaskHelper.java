/*
 * Builds one location string from three parts: the first and third parts go first, then the
 * second, which is put in brackets when the first is present.
 */
package com.ralnerex.everyonewitnessed.common;

import android.text.TextUtils;

public class TaskHelper
{
    public static String locate(String locate_1, String locate_2, String locate_3)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(locate_1);
        // Example: ("A", "B", "C") gives "AC(B)", and ("", "B", "C") gives "CB".
        sb.append(locate_3);
        if (!TextUtils.isEmpty(locate_2)) {
            // locate_1 与 locate_2 都不为空时，用括号包住 locate_2
            if (TextUtils.isEmpty(locate_1) || TextUtils.isEmpty(locate_2)) {
                sb.append(locate_2);
            } else {
                sb.append("(");
                sb.append(locate_2);
                sb.append(")");
            }
        }
        return sb.toString();
    }
}
