/*
 * Base for checked exceptions that never record a stack trace, because fillInStackTrace returns
 * null. isStackTrace is true only when the surefire.test.class.path system property is set.
 */
package encoding;

public abstract class LightweightException extends Exception {
  public static final boolean isStackTrace = System.getProperty("surefire.test.class.path") != null;

  public LightweightException() {}

  public LightweightException(Throwable cause) {
    super(cause);
  }

  @Override
  public final Throwable fillInStackTrace() {
    return null;
  }
}
