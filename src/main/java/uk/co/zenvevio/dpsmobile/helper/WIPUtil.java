package uk.co.zenvevio.dpsmobile.helper;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * Formats a matter's work in progress against its limit.
 */
public class WIPUtil {

    /**
     * For example 1250 and 5000 give "WIP: £ 1250.00 / £ 5000.00". The sum is shown in red when a
     * limit is set and the sum exceeds it.
     */
    public static SpannableString getWIPStatus(double wipSum, double wipLimit) {
        String sum = String.format(Locale.UK, "%s %.2f", Constants.CURRENCY_SYMBOL, wipSum);
        String limit = String.format(Locale.UK, "%s %.2f", Constants.CURRENCY_SYMBOL, wipLimit);
        String prefix = "WIP: ";
        SpannableString status = new SpannableString(prefix + sum + " / " + limit);
        if (wipLimit > 0 && wipSum > wipLimit) {
            status.setSpan(new ForegroundColorSpan(Color.RED), prefix.length(), prefix.length() + sum.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return status;
    }
}
