/*
 * Converts dp to pixels and turns cent amounts, word counts and second counts into display
 * strings, using shared static DecimalFormat instances.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.text.DecimalFormat;

public class PriceFormatUtil {

    private static boolean enable = true;
    private static String priceDigits = "01234567890";

    private static DecimalFormat priceFormat = new DecimalFormat("0.00");
    private static DecimalFormat priceFormat1Digit = new DecimalFormat("0.#");
    
    /**
     * applyDimension gives a float and the cast truncates it. At density 2.5, 3 dp becomes 7.5 and
     * then 7.
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    /**
     * Adding 0.5 rounds to the nearest pixel. At density 2.5, 3 dp gives 8, unlike the float
     * overload above.
     */
    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 格式化帐号金额显示
     *
     * @param count 以分为单位
     * @return
     */
    public static String formatCount(int count) {
        String result;
        String cashCount1 = String.valueOf(count / 100);
        int temp = count % 100;
        // For 12345 cents, whole is 123 and temp is 45, so 123.45 is formatted as "123.45". 500
        // gives "5.00", because "0.00" always keeps two decimals.
        result = priceFormat.format(Integer.parseInt(cashCount1) + temp / 100.0);
        return result;
    }


    public static String formatWordCount(String bookWordCount) {
        String result = null;
        int wordCount = 0;
        try {
            wordCount = Integer.parseInt(bookWordCount);
            // Truncates to one decimal of ten-thousands: "123456" gives 12, then ".", then 3, so
            // "12.3万字". Non-numeric input prints the exception and returns null.
            result = wordCount / 10000 + "." + (wordCount % 10000) / 1000 + "万字";
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /** 将秒数格式化为 分:秒 */
    public static String formatMinutesSeconds(int position) {
        // For 125 seconds, minute is 2 and second is 5, giving "02:05". Minutes are not capped at
        // 59.
        int minute = position / 60;
        int second = position % 60;
        return formatTime(minute) + ":" + formatTime(second);
    }

    private static String formatTime(int time) {
        String strTime = (time > 9 ? time : "0" + time).toString();

        return strTime;
    }
}
