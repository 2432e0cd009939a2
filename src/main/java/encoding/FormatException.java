/*
 * Signals malformed input. Outside test runs getFormatInstance returns one shared instance and
 * drops any cause passed in; a fresh exception is built only under a Surefire test run.
 */
package encoding;

public final class FormatException extends LightweightException {
  public static final FormatException instance = new FormatException();

  public FormatException() {}

  public FormatException(Throwable cause) {
    super(cause);
  }

  public static FormatException getFormatInstance() {
    return isStackTrace ? new FormatException() : instance;
  }

  public static FormatException getFormatInstance(Throwable cause) {
    return isStackTrace ? new FormatException(cause) : instance;
  }
}
