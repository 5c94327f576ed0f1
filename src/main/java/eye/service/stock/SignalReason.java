/*
 * Lists the reasons a company is held or flagged, each with a display label, and turns stored
 * reason strings into readable text.
 */
package eye.service.stock;

import eye.service.ServiceEnv;
import eye.transfer.EyeData;
import eye.util.logging.Log;

/**
 * Reason why a company is in a certain type of holding (slip to a 
 * signal but contains more info and may contain extra business logic) 
 * 
 */
public enum SignalReason {
   unwhitelisted("<HTML>No longer passes your Buy criteria.\nUse <b>Keep</b> to continue to hold."),
   holding("Holding the stock"),
   infilters("Passes buy criteria"),
   blacklist("Blacklisted"),
   whitelist("Included manually"),
   tradingmodel("Failed Trading Model"),
   orderBy("No longer a top result");
   
   public String label;

   private SignalReason(String label) {
     this.label = label;
   }
   
   public static String getLabel(String reason) {
      try {
        // Unknown names fall back to the raw string, failing an assertion first when assertions
        // are enabled.
        return valueOf(reason).label;
      } catch (Throwable e) {
         assert false : reason + " should be a signal reason";
         return reason;
      }
   }
   
   public static boolean isReason(String reason) {
      for (SignalReason r : values()) {
         if (r.name().equals(reason)) {
            return true;
         }
      }
      return false;
   }
   
   public static String toPrettyString(String[] reasons) {
      StringBuilder buf = new StringBuilder();
      for(String reason : reasons) {
         if (buf.length() != 0) {
            buf.append(", ");
         }
         // Each entry is a numeric id shown as the environment's label for it, a reason name shown
         // as its label, or other text shown unchanged; entries are joined with ", ".
         if (EyeData.id.matches(reason)) {
            buf.append(ServiceEnv.get().getLabelForId(Long.parseLong(reason)));
         } else if (isReason(reason)) {
            try {
              buf.append(SignalReason.valueOf(reason).label);
            } catch (Exception e) {
               Log.warning(e);
               buf.append(reason);
            }
         } else {
            buf.append(reason);
         }
      }
      return buf.toString();
   }

   /**
    * Compares against the constant name, not the label.
    */
   public boolean equals(String o) {
      return name().equals(o);
   }
}
