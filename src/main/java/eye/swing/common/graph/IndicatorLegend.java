/*
 * Shows the selected time indicator as a chart legend entry and lets the user switch it from a
 * popup menu. The legend component is body, a right-aligned label with a color icon. label is a
 * second JLabel passed in through customizeLabel, and that call must come before init or
 * setIndicator because setIndicatorLabel writes its text. Selecting an indicator stores its index
 * in the view's vodel and replaces the chart's drawables with one interval marker per row of the
 * indicator's source.
 */
package eye.swing.common.graph;

import com.jidesoft.chart.IntervalMarker;
import com.jidesoft.chart.LegendItem;

import eye.swing.Styles;
import eye.vodel.common.graph.TimeChartVodel;
import eye.vodel.common.graph.TimeIndicator;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jdesktop.swingx.color.ColorUtil;

public class IndicatorLegend implements LegendItem<TimeIndicator, Object> {

  TimeChartView view;
  private final JLabel body;
  JLabel label;
  IndicatorIcon icon = new IndicatorIcon();
  public TimeIndicator item;

  public IndicatorLegend(TimeChartView view) {
    body = new JLabel();
    body.setIcon(icon);
    this.view = view;
    body.setIconTextGap(0);
    body.setHorizontalAlignment(JLabel.RIGHT);
  }

  @Override
  public Component getComponent() {
    return body;
  }

  @Override
  public TimeIndicator getItem() {
    return item;
  }

  @Override
  public String getLabel() {
    if (item == null) {
      return "No indicator";
    }
    return item.label;
  }

  @Override
  public Object getSource() {
    return null;
  }

  /**
   * Restores the selection saved in the vodel. An index of -1, or one at or past the list end,
   * selects nothing: selectedIndicator 3 with two indicators calls setIndicator(null), which also
   * resets the index to -1.
   */
  public void init() {
    TimeChartVodel vodel = view.getVodel();
    int i = vodel.selectedIndicator;
    List<TimeIndicator> timeIndicators = vodel.indicators;
    if (i < timeIndicators.size() && i != -1) {
      setIndicator(timeIndicators.get(i));
    } else {
      setIndicator(null);
    }
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public void setIndicator(TimeIndicator item) {
    TimeChartVodel vodel = view.getVodel();
    setIndicatorLabel(item);
    // All drawables are cleared first so the previous indicator's markers do not stay on the
    // chart.
    view.chart.removeDrawables();
    if (item != null && !view.supressIndicators) {
      // indexOf gives -1 when item is not in the vodel's list.
      vodel.selectedIndicator = vodel.indicators.indexOf(item);
      Color c = item.color;
      // Each source row is one interval whose start and end come from columns 0 and 1, which must
      // hold Long values.
      for (int j = 0; j < item.source.getRowCount(); j++) {
        IntervalMarker event = new IntervalMarker(view.chart,
            (Long) item.source.getValueAt(j, 0),
            (Long) item.source.getValueAt(j, 1), c);
        view.chart.addDrawable(event);
      }
    } else {
      vodel.selectedIndicator = -1;
    }
  }

  void customizeLabel(final JLabel c) {
    label = c;
    c.setFont(Styles.Fonts.lineLabel);
    c.addMouseListener(new MouseListener() {

      @Override
      public void mouseClicked(MouseEvent e) {
      }

      @Override
      public void mouseEntered(MouseEvent e) {
        c.setText("<HTML><u>" + getLabel() + "</u></HTML>");
      }

      @Override
      public void mouseExited(MouseEvent e) {
        c.setText(view.chart.format(getLabel()));
      }

      @Override
      public void mousePressed(MouseEvent e) {
        // The menu is rebuilt on every press so it lists the indicators as they are now, and it
        // opens just below the label.
        JPopupMenu popup = new JPopupMenu();
        populateMenu(popup);
        popup.show(c, 0, c.getHeight());
      }

      @Override
      public void mouseReleased(MouseEvent e) {
      }

    });
  }

  private void populateMenu(JPopupMenu popup) {
    for (final TimeIndicator l : view.getVodel().indicators) {
      JMenuItem menuItem = new JMenuItem(l.label);
      menuItem.setForeground(ColorUtil.setAlpha(l.color, 250).darker());
      popup.add(menuItem);
      menuItem.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ae) {
          setIndicator(l);
        }
      });
    }
    JMenuItem menuItem = new JMenuItem("No Indicator");
    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        setIndicator(null);
      }
    });
    popup.add(menuItem);
  }

  /**
   * getLabel reads the item field, so the text is taken only after the field is assigned here.
   */
  private void setIndicatorLabel(TimeIndicator item) {
    this.item = item;
    if (this.item == null) {
      icon.setColor(Color.white);
      label.setText("No indicator");
      body.setToolTipText("No indicator selected");
    } else {
      body.setToolTipText(item.label + " indicator");

      icon.setColor(item.color);
      label.setText(getLabel());
    }
  }
}
