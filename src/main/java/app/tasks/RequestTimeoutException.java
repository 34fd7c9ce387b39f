/*
 * Checked exception that carries a numeric code with its message; request timeouts use code 3.
 */
package app.tasks;

public final class RequestTimeoutException
  extends Exception
{
  public final int code;
  
  public RequestTimeoutException(int code, String msg)
  {
    super(msg);
    this.code = code;
  }
}
