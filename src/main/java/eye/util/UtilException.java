package eye.util;

/**
 * Runtime exception whose messages are word-wrapped at 100 columns by StringUtil.wordWrap. A title
 * and code are attached after construction, and subclasses may set userError.
 */
public class UtilException extends RuntimeException {

  String fullMessage;

  private String title;
  protected boolean userError = false;

  private String code;

  public UtilException(String m) {
    super(StringUtil.wordWrap(m, 100));
  }

  public UtilException(String m, Throwable c) {
    super(StringUtil.wordWrap(m, 100), c);
  }

  public UtilException(Throwable c) {
    super(c);
  }

  public String getCode() {
    return code;
  }

  public String getTitle() {
    return title;
  }

  public boolean isUserError() {
    return userError;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
