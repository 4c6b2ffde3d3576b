package com.valvovex.pay;

/**
 * The outcome of a billing operation: a response code (0 is success; the Play billing service's
 * codes are 0 and above, IabHelper's own are -1001 and below) and a message for the log.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String msg) {
        this.response = response;
        this.message = msg + " (response: " + response + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
