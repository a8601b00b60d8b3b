/*
 * Maps the numeric error codes of a failed response to constants that carry display message
 * resources; getById finds a code by a linear search over all constants.
 */
package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

/**
 * Error codes of a failed Response, with the text to show. The server uses the same numbers.
 */
public enum TraderException {
    UNKNOWN(0, R.string.errorUnknown),
    ERROR_DURING_AUTH(1, R.string.errorDuringAuth),
    CLIENT_VERSION_IS_TOO_OLD(2, R.string.errorClientVersionTooOld),
    NO_CONNECTION(3, R.string.errorNoConnection),
    INTERNAL_SERVER_ERROR(4, R.string.errorInternalServer),
    RECOVER_ERROR_INVALID_DATA(5, R.string.errorRecoverInvalidData),
    REGISTRATION_ERROR_USERNAME_IS_ALREADY_IN_USE(6, R.string.errorUsernameInUse),
    REST_CLIENT_EXCEPTION(7, R.string.errorRestClient),
    INVALID_CREDENTIALS(8, R.string.errorInvalidCredentials);

    /**
     * Boxed so that getById can compare it with equals against an Integer argument that may be
     * null.
     */
    private final Integer exceptionCode;
    private final int messageCode;

    TraderException(int exceptionCode, int messageCode) {
        this.exceptionCode = exceptionCode;
        this.messageCode = messageCode;
    }

    public Integer getExceptionCode() {
        return exceptionCode;
    }

    public int getMessageCode() {
        return messageCode;
    }

    /** Never null: an unknown or missing code gives UNKNOWN. */
    public static TraderException getById(Integer code) {
        for (TraderException exception : values()) {
            // Called on the constant's own non-null code, so a null argument never matches and
            // falls through to UNKNOWN; code 0 also gives UNKNOWN, by its own entry.
            if (exception.exceptionCode.equals(code)) {
                return exception;
            }
        }
        return UNKNOWN;
    }
}
