/*
 * Shared log names for the import log and the audit trail.
 */
package eye.util;

public class UtilConst {
  public static final String LOG_IMPORT = "ImportLog";
  public static final String LOG_AUDIT_TRAIL = "AuditTrail";
}
