/*
 * Paints its background as a rounded rectangle with an outline and, optionally, a translucent drop
 * shadow offset down and to the right.
 */
package eye.swing.widget;

import eye.swing.ScaledDim;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

@SuppressWarnings("serial")
public class RoundedBorderPanel extends EyeBorderPanel {

   protected int strokeSize = 1; // border stroke width
   protected Color shadowColor = Color.black;
   protected boolean shady = true;
   protected boolean highQuality = true;
   protected Dimension arcs = new ScaledDim(20, 20);
   protected int shadowGap = 5;
   protected int shadowOffset = 4;
   protected int shadowAlpha = 150;
   /**
    * Extra pixels added to the painted width of the shadow, fill and outline.
    */
   protected int oversize = 0;
   
   public RoundedBorderPanel(){}
   
   public RoundedBorderPanel(int oversize) {
       this.oversize = oversize;
   }
   
   @Override
   protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      int width = getWidth();
      int height = getHeight();

      // Local copy, so the case without a shadow can narrow the gap to 1 without changing the
      // field.
      int shadowGap = this.shadowGap;
      Color shadowColorA =
         new Color(shadowColor.getRed(), shadowColor.getGreen(),
            shadowColor.getBlue(), shadowAlpha);
      Graphics2D graphics = (Graphics2D) g;

      if (highQuality) {
         graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
      }
      if (shady) {
         graphics.setColor(shadowColorA);
         // With width 200, height 100 and the defaults, the shadow covers 195 by 95 starting at
         // (4,4).
         graphics.fillRoundRect(shadowOffset, // X position
            shadowOffset, // Y position
            width - strokeSize - shadowOffset + oversize, // width
            height - strokeSize - shadowOffset, // height
            arcs.width, arcs.height);// arc Dimension
      } else {
         shadowGap = 1;
      }

      graphics.setColor(getBackground());
      // With the same sizes, the body is 195 by 95 from the origin when shady, or 199 by 99
      // without a shadow.
      graphics.fillRoundRect(0, 0, width - shadowGap + oversize,
         height - shadowGap, arcs.width, arcs.height);
      graphics.setColor(getForeground());
      graphics.setStroke(new BasicStroke(strokeSize));
      graphics.drawRoundRect(0, 0, width - shadowGap + oversize,
         height - shadowGap, arcs.width, arcs.height);
      // Restores the default stroke so that later painting on this Graphics is not drawn at the
      // border width.
      graphics.setStroke(new BasicStroke());
   }
}
