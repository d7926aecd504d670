/*
 * Stand-in for cn.trinea.android.common.util.StringUtils (Trinea android-common library), which no
 * registry here serves. Only the member the app calls.
 */
package cn.trinea.android.common.util;

public class StringUtils {

    /**
     * True for null or a zero-length text.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
