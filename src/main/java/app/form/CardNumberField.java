/*
 * Card number input that validates the entered digits, with spaces removed, against configurable
 * regex rules. When no rule matches, it falls back to a 13 to 19 character length check plus the
 * Luhn checksum. The constructor attaches CardNumberWatcher and builds a RegexRule from each
 * object in the row's "regex" array. isValid tries the rules in order, and passesLuhn computes the
 * check digit.
 */
package app.form;

import android.content.Context;
import android.text.InputFilter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.payment.CardNumberWatcher;
import app.payment.JsonUtils;

public final class CardNumberField extends InputHolder {
    public ArrayList<RegexRule> rules;

    public CardNumberField(Context context, int display_scale, JSONObject rowInfo) {
        super(context, display_scale, rowInfo, (byte) 0);
        CardNumberWatcher tw = new CardNumberWatcher(this);
        this.rules = null;
        this.input.addTextWatcher(tw);
        // The limit counts every typed character, including spaces that getValue strips.
        this.input.addFilter(new InputFilter.LengthFilter(23));
        this.input.setInputType(2);
        if (this.readOnly) {
            this.input.setEnabled(false);
        }

        // Without a "regex" key the rules list stays null, and null entries are skipped.
        JSONArray rules = JsonUtils.getJSONArray(rowInfo, "regex");
        if (rules != null) {
            if (this.rules == null) {
                this.rules = new ArrayList();
            }

            for(int i = 0; i < rules.length(); ++i) {
                JSONObject rule = (JSONObject)JsonUtils.getObjectAt(rules, i);
                if (rule != null) {
                    this.rules.add(new CardNumberField.RegexRule(rule));
                }
            }
        }

    }

    @Override
    public final String getValue() {
        String value;
        if (this.readOnly) {
            value = this.getStoredValue();
        } else {
            value = this.input.getText();
        }

        // "1234 5678" yields "12345678".
        return value.replace(" ", "");
    }

    @Override
    public final boolean isValid() {
        boolean match = true;
        if (!this.readOnly) {
            String value = this.getValue();
            boolean specialCard = false;
            // The first rule whose pattern matches the whole value decides the result on its own.
            // Rules without a pattern are passed over.
            if (this.rules != null && this.rules.size() > 0) {
                for(int i = 0; i < this.rules.size(); ++i) {
                    RegexRule rule = this.rules.get(i);
                    if (rule.getPattern() != null) {
                        specialCard = value.matches(rule.getPattern());
                    }

                    if (specialCard) {
                        if (rule.needsLuhnCheck()) {
                            // The rule's prefix is prepended before the checksum, and a rule that
                            // requires the checksum skips the length check.
                            match = passesLuhn(rule.getPrefix() + value);
                        } else if (13 > value.length() || 19 < value.length()) {
                            match = false;
                        }

                        return match;
                    }
                }
            }

            // No rule matched, so the default needs both the length range and the checksum.
            if (13 > value.length() || 19 < value.length() || !passesLuhn(value)) {
                match = false;
            }
        }

        return match;
    }

    /**
     * Recomputes the check digit from every character except the last, doubling every other digit
     * starting nearest the end and summing the digits of each product. For "79927398713" the first
     * ten digits sum to 67, and 67 % 10 = 7 gives check digit 3, which matches.
     */
    public static boolean passesLuhn(String number) {
        int sum = 0;
        int pos = 0;

        for(int i = number.length() - 2; i >= 0; --i) {
            int n = number.charAt(i) - 48;
            if (pos % 2 == 0) {
                n *= 2;
                n = n / 10 + n % 10;
            }

            sum += n;
            ++pos;
        }

        int rem = sum % 10;
        char ch = (char)(rem == 0 ? 48 : 10 - rem + 48);
        return ch == number.charAt(number.length() - 1);
    }

    public final class RegexRule {
        public String pattern = null;
        public String prefix = null;
        public String checkFlag = null;

        public RegexRule(JSONObject rule) {
            this.pattern = JsonUtils.getString(rule, "pattern");
            this.prefix = JsonUtils.getString(rule, "prefix");
            this.checkFlag = JsonUtils.getString(rule, "isCheck");
        }

        public final String getPattern() {
            return this.pattern;
        }

        public final String getPrefix() {
            return this.prefix;
        }

        /**
         * Required unless isCheck equals "false" in any letter case, so a missing flag requires
         * it.
         */
        public final boolean needsLuhnCheck() {
            boolean check = true;
            if (this.checkFlag != null && "false".equalsIgnoreCase(this.checkFlag)) {
                check = false;
            }

            return check;
        }
    }
}
