package com.valvovex.pay;

/**
 * If a Billing operation fails, then this exception wraps the resulting {@link IabResult} as
 * an exception.
 */
public class IabException extends Exception {
  /**
   * Kept so callers can read the billing response code, not only the message.
   */
  IabResult result;

  public IabException(IabResult r) {
    this(r, null);
  }

  public IabException(int response, String message) {
    this(new IabResult(response, message));
  }

  /**
   * The exception message is taken from r.
   */
  public IabException(IabResult r, Exception cause) {
    super(r.getMessage(), cause);
    result = r;
  }

  public IabException(int response, String message, Exception cause) {
    this(new IabResult(response, message), cause);
  }

  public IabResult getResult() { return result; }
}
