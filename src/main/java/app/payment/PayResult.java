/*
 * Picks the resultStatus, result and memo entries out of a raw payment result map. Other keys are
 * ignored, and a null map leaves all three fields null.
 */
package app.payment;

import android.text.TextUtils;

import java.util.Map;

public class PayResult {
    public String resultStatus;

    public String result;
    public String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    @Override
    public String toString() {
        // Fields that are missing print as null inside their braces.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result+ "}";
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
