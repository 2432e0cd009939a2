/*
 * Checked exception for failures while encoding, carrying a message, a wrapped cause, or neither.
 */
package encoding;

public final class WriterException extends Exception {
  public WriterException() {}
  
  public WriterException(String message) {
    super(message);
  }
  
  public WriterException(Throwable cause) {
    super(cause);
  }
}
