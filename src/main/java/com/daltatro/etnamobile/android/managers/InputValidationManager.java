package com.daltatro.etnamobile.android.managers;

import android.util.Patterns;
import android.widget.EditText;

import com.daltatro.etnamobile.android.textwatchers.SingleFieldValidator;

import java.util.regex.Pattern;

/**
 * The rules of the form fields: what each kind of input must look like.
 */
public class InputValidationManager {

    public enum ValidationType {
        /**
         * Letters of any script, plus space, dot, apostrophe and hyphen, 1 to 50 characters.
         */
        FIRST_NAME("[\\p{L} .'-]{1,50}"),
        LAST_NAME("[\\p{L} .'-]{1,50}"),
        USERNAME("[A-Za-z0-9_.-]{3,30}"),
        /**
         * 6 to 32 non-space characters with at least one letter and one digit: "abc123" passes,
         * "abcdef" fails.
         */
        PASSWORD("(?=.*[A-Za-z])(?=.*\\d)\\S{6,32}"),
        EMAIL(Patterns.EMAIL_ADDRESS.pattern()),
        SECRET_QUESTION_ANSWER(".{2,100}"),
        PASSPHRASE(".{3,50}"),
        /**
         * Exactly four digits.
         */
        PIN("\\d{4}");

        private final Pattern pattern;

        ValidationType(String regex) {
            pattern = Pattern.compile(regex);
        }
    }

    public static boolean isValid(ValidationType type, String text) {
        // matches() needs the whole text to fit the pattern. A null text makes the matcher throw
        // NullPointerException.
        return type.pattern.matcher(text).matches();
    }

    /**
     * Checks the field by the validator in its tag and shows what is wrong on it; a field without
     * one is in error while it shows an error.
     *
     * @return true when the field is in error
     */
    public static boolean isWithError(EditText edit) {
        if (edit.getTag() instanceof SingleFieldValidator) {
            return ((SingleFieldValidator) edit.getTag()).validate(edit);
        }
        return edit.getError() != null;
    }
}
