/*
 * A toolbar option button tied to a text-box vodel whose value is a column name, with the shown
 * label kept in step through value-change handlers. Each click builds a fresh option list and then
 * hands control to the subclass's onAction with the current filter page or null. The list starts
 * with the fixed buttonOptions, followed by numeric fields taken from the map view. For a pick map
 * view these are grouped under coloured "Bought on" and "Returned on" headers. Display text comes
 * from the labels map first, then from term labels, which are coloured for "-score" and "-filter"
 * options.
 */
package eye.swing.pick;

import com.daltevex.treemap.TreeMapField;

import eye.page.stock.FilterPage;
import eye.swing.ColorService;
import eye.swing.Styles;
import eye.swing.common.OptionButton;
import eye.swing.treemap.TickerMapView;
import eye.swing.widget.EyePanel;
import eye.vodel.common.TextBoxVodel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.page.Env;
import eye.vodel.term.TermVodel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

public abstract class PickButton extends OptionButton {
  protected final TickerMapView view;
  protected String instructions = "</b> <br> Click to change";
  private final String MARKET_CAP = "market cap";
  public EyePanel wrapper;
  /**
   * Fixed leading options that are copied to the start of every click's list; setDefaultLabel
   * inserts into it at index 0.
   */
  protected List<String> buttonOptions = new ArrayList();
  /**
   * Explicit display text by option key, checked before any label derived from the option's name.
   */
  protected final Map<String, String> labels = new HashMap();

  /**
   * The icon form skips the button style, font, border and default option labels that the titled
   * constructor sets.
   */
  public PickButton(TextBoxVodel vodel, TickerMapView view, ImageIcon icon) {
    this(vodel, view);
    setIcon(icon);
    vodel.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {
      @Override
      public void onVodelChange(ValueChangeEvent event) {
        updateLabel();

      }

    });
    updateLabel();
  }

  public PickButton(TextBoxVodel vodel, TickerMapView view, String title) {
    // A title with no colour gets a border in the toolbar label colour.
    this(vodel, view, title, Color.decode(ColorService.mapToolbarLabel));
  }

  public PickButton(TextBoxVodel vodel, TickerMapView view, String title,
      Color color) {
    this.vodel = vodel;
    this.view = view;
    assert this.view != null;
    vodel.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {
      @Override
      public void onVodelChange(ValueChangeEvent event) {
        updateLabel();
      }

    });
    setButtonStyle(3);
    setFont(Styles.Fonts.compactButton);
    setForeground(Color.black);
    TickerMapView.createPartualBorder(color, this, title);
    // The default labels go in before the first updateLabel call in this constructor.
    createOptionLabels();
    updateLabel();

  }

  private PickButton(TextBoxVodel vodel, TickerMapView view) {
    this.vodel = vodel;
    this.view = view;
    assert this.view != null;
    vodel.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {
      @Override
      public void onVodelChange(ValueChangeEvent event) {
        updateLabel();
      }

    });
    updateLabel();
  }

  /**
   * Called after the option list has been rebuilt for this click, with the current page when it
   * is a filter page, else null.
   */
  protected abstract void onAction(FilterPage page);

  @Override
  public final void actionPerformed(ActionEvent ae) {
    // The buttons also show on pages that are no filter pages (the home page, the visuals pages).
    final FilterPage page = Env.getPage() instanceof FilterPage ? (FilterPage) Env.getPage() : null;
    // Copying into a new list leaves buttonOptions untouched while createOptions appends. It also
    // means each click reflects the view's current fields rather than adding onto the previous
    // list.
    options = new ArrayList(buttonOptions);
    createOptions();
    onAction(page);

  }

  public void addOptionLabel(String key, String label) {
    labels.put(key, label);
  }

  /**
   * Checks only the fixed buttonOptions, not the fields createOptions adds on a click.
   */
  public boolean containsColumn(String column) {
    return (buttonOptions.contains(column));
  }

  public void createOptionLabels() {
    addOptionLabel("MarketCap", MARKET_CAP);
    addOptionLabel("score", "return");
  }

  /**
   * The order of precedence is an explicit label, then a "-score" suffix in the scored colour,
   * then "-filter" in the filtered colour, then the plain term label. For example, "pe-score" with
   * no entry in labels becomes a font tag in scoredOnColor wrapping
   * TermVodel.getLabel("pe-score").
   */
  @Override
  public String getOptionLabel(String option) {
    String label = labels.get(option);
    if (label != null) {
      return label;
    } else if (option.endsWith("-score")) {
      final String color = ColorService.scoredOnColor;
      label = "<font color=" + color + " size=3>" + TermVodel.getLabel(option)
          + "</font>";
    } else if (option.endsWith("-filter")) {
      final String color = ColorService.filteredOnColor;
      label = "<font color=" + color + " size=3>" + TermVodel.getLabel(option)
          + "</font>";
    } else {
      label = TermVodel.getLabel(option);
    }
    return label;
  }

  /**
   * Only an absent column is added, so repeated calls neither duplicate it nor move it; the new
   * column is also set as the vodel's value.
   */
  public void setDefaultLabel(String columnName, String labelValue) {
    if (!buttonOptions.contains(columnName)) {
      buttonOptions.add(0, columnName);
      addOptionLabel(columnName, labelValue);
      vodel.setValue(columnName, false);
    }
  }

  /**
   * Appends to the options list that actionPerformed has just copied, so it must run after that
   * copy.
   */
  protected void createOptions() {
    if (view instanceof PickMapView) {
      PickMapView pickView = (PickMapView) view;
      final String search1 = SEPERATOR
          + "<HTML>"
          + Styles.Fonts.s4("Returned on " + pickView.formatScoredBy(),
              ColorService.scoredOnColor);

      final String search2 = SEPERATOR
          + "<HTML>"
          + Styles.Fonts.s4("Bought on " + pickView.formatFilteredBy(),
          ColorService.filteredOnColor);
      // Single fields are added whatever their type; the grouped sections below keep only fields
      // whose type is a Number subtype.
      for (final TreeMapField field : pickView.singles) {
        options.add(field.getName());
      }
      // Neither header section appears unless the view has at least one scored-by field.
      if (pickView.scoredBy.size() > 0) {
        boolean added = false;
        options.add(search2);
        for (TreeMapField field : pickView.filteredBy) {
          if (Number.class.isAssignableFrom(field.getType())) {
            options.add(field.getName());
            added = true;
          }
        }
        // If no filtered-by field is numeric, the "Bought on" header is taken back out and the
        // "Returned on" section is skipped too, even when scoredBy has numeric fields.
        if (!added) {
          options.remove(search2);
        } else {
          options.add(search1);
          for (TreeMapField field : pickView.scoredBy) {
            if (Number.class.isAssignableFrom(field.getType())) {
              options.add(field.getName());
            }
          }
        }
      }

    } else {

      // Views other than pick maps offer every numeric data field, with no headers.
      for (Iterator iterator = view.allDataFields.iterator(); iterator.hasNext();) {
        final TreeMapField field = (TreeMapField) iterator.next();
        if (Number.class.isAssignableFrom(field.getType())) {
          options.add(field.getName());
        }
      }
    }
  }

}
