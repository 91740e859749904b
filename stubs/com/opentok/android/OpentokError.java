// Stand-in for the OpenTok SDK (see README): an error reported to a listener.
package com.opentok.android;

public class OpentokError {

    /**
     * Only one error code exists in this stub; the OpenTok SDK defines many.
     */
    public enum ErrorCode {
        InvalidToken(1);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getErrorCode() {
            return code;
        }
    }

    private final ErrorCode errorCode;
    private final String message;

    OpentokError(ErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
