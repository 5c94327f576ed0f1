/*
 * Enumerates the actions shown next to a company's price, each carrying a title, status text,
 * button label and tooltip in which XXX stands for the symbol. parse maps a stored name to a
 * constant, and isSame links a signal to the OrderType that fulfils it.
 */
package eye.service.stock;

/**
 * Action taken on a companies when displaying the price.
 *
 */
public enum Signal {
   buy("Buy", "Waiting to buy", "I Bought XXX", "Tell us when you've bought XXX<br>(so we can let you know when to sell)"),
   sell("Sell", "Waiting to sell", "I Sold XXX", "Tell us that you sold XXX <br>(so we'll stop nagging you to sell it"),
   hold("Hold", "No Pending Actions", null, null),
   /**
    * Uses the no-argument constructor, so all four strings are null.
    */
   out, // Not holding
   userSell("Sell", "Holding", "Sell XXX", "I want to sell XXX"),

   neverBuy(null, null, "Never buy XXX", "Let us know you will <b>never</b> buy XXX<br>(so we'll stop asking you about it)"),
   whitelist("Keep", "Keep XXX", "Keep XXX", "Keep XXX in <b>Stocks I bought </b> rather than selling it"),

   enterShort("Short", "Waiting to short", "I Shorted XXX", "Lets us know you shorted XXX so we will stop nagging you"), // matches SHORTED transaction
   exitShort("Cover", "Waiting to cover", "I Covered XXX", "Registers that you Covered XXX so we will stop nagging you"); // matches COVERED transaction

   public String title;
   public String status;

   public String buttonLabel;
   public String tooltip;

   private Signal() {
   }

   private Signal(String title, String status, String buttonLabel, String tooltip) {
      this.title = title;
      this.status = status;
      this.buttonLabel = buttonLabel;
      this.tooltip = tooltip;
   }

   /**
    * "bought" is mapped to hold; any other name must match a constant exactly or valueOf throws
    * IllegalArgumentException.
    */
   public static Signal parse(String rule) {
      if (rule.equals("bought")) {
         // legacy
         rule = "hold";
      }
      Signal signal = Signal.valueOf(rule);
      return signal;
   }

   public boolean equals(String s) {
      if (s == null) {
         return false;
      }
      return name().equals(s);
   }

   public String getButtonLabel(String symbol) {
      // Signals without a button label, such as hold and out, throw NullPointerException here.
      return buttonLabel.replace("XXX", symbol);
   }

   public Object getStatus() {
      return status;
   }

   public String getTitle() {
      return title;
   }

   public String getToolTip(String symbol) {
      String s = tooltip;
      // Unlike getButtonLabel, returns null when there is no tooltip.
      if (tooltip == null) {
         return null;
      }
      return "<HTML>" + s.replaceAll("XXX", symbol);
   }

   public boolean isCover() {
      return this == exitShort;
   }
   
   public boolean isEnter() {
      return this == buy || this == enterShort;
   }

   public boolean isExit() {
      return this == sell || this == exitShort;
   }

   public boolean isHeld() {
      return this == sell || this == hold;
   }

   public boolean isPending() {
      return this == buy || this == sell;
   }

   /**
    * whitelist is fulfilled by a BOUGHT order just like buy; hold, out and neverBuy match no order
    * type.
    */
   public boolean isSame(OrderType orderType) {
      switch (this) {
         case buy:
            return  OrderType.BOUGHT == orderType;
         case sell:
         case userSell:
            return OrderType.SOLD == orderType;
         case enterShort:
            return OrderType.SHORTED == orderType;
         case exitShort:
            return OrderType.COVERED == orderType;
         case whitelist:
            return OrderType.BOUGHT == orderType;
      }
      return false;
   }
   
}
