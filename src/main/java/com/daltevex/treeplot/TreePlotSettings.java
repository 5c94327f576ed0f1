/*
 * Declares the settings contract for a tree plot: which fields drive size, color, tooltips and
 * grouping, plus depth, rendering mode, highlight colors, grid styling and the hide flags for
 * search and filter results. Fields can be set as TreeMapField objects, by column index or by
 * column name. The PROPERTY_ strings are the names that pair with the property-change listener
 * methods, so a listener can subscribe to one setting.
 */
package com.daltevex.treeplot;

import com.daltevex.interval.MutableBoundedInterval;
import com.daltevex.treemap.Depth;
import com.daltevex.treemap.Rendering;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.TreeMapFieldSettings;
import com.daltevex.treemap.TreeMapSettingsListener;
import com.daltevex.utils.PropertyChange;

import java.awt.Color;
import java.beans.PropertyChangeListener;

public interface TreePlotSettings extends PropertyChange {
  String PROPERTY_SIZE_FIELD = "sizeField";
  String PROPERTY_COLOR_FIELD = "colorField";
  String PROPERTY_TOOLTIP_FIELD = "toolTipField";
  String PROPERTY_GROUP_BY_FIELD = "groupByField";
  String PROPERTY_DEPTH = "depth";
  String PROPERTY_RENDERING = "rendering";

  String PROPERTY_TOOLTIP_BACKGROUND = "tooltipBackground";
  String PROPERTY_PROBING_COLOR = "probingColor";
  String PROPERTY_SELECTION_COLOR = "selectionColor";

  String PROPERTY_HIDE_SEARCH_RESULTS = "hideSearchResults";

  String PROPERTY_HIDE_FILTER_RESULTS = "hideFilterResults";

  /**
   * The value "background" matches the getBackground and setBackground pair rather than the
   * constant's longer name.
   */
  String PROPERTY_TREEPLOT_BACKGROUND_COLOR = "background";
  String PROPERTY_TREEPLOT_GRID_COLOR = "gridColor";
  String PROPERTY_TREEPLOT_GRID_THICKNESS = "gridThickness";
  /**
   * "groupBy" names the Boolean toggle at getGroupBy, distinct from "groupByField", which names
   * the field array returned by getGroupByTreeMapFields.
   */
  String PROPERTY_TREEPLOT_GROUPBY = "groupBy";

  TreeMapField[] getGroupByTreeMapFields();

  void setGroupByTreeMapFields(TreeMapField[] groupByFields);

  TreeMapField getSizeTreeMapField();

  void setSizeTreeMapField(TreeMapField field);

  TreeMapField getColorTreeMapField();

  void setColorTreeMapField(TreeMapField field);

  TreeMapField[] getToolTipTreeMapFields();

  void setToolTipTreeMapFields(TreeMapField[] fields);

  Boolean isHideFilterResults();

  void setHideFilterResults(Boolean hideFilterResults);

  Boolean isHideSearchResults();

  void setHideSearchResults(Boolean hideSearchResults);

  /**
   * Overloads setGroupBy(Boolean): setGroupBy(true) resolves to the Boolean version, setGroupBy(1,
   * 2) to this varargs one, and a bare setGroupBy() passes an empty int array here.
   */
  void setGroupBy(int... columnIndices);

  void setGroupByByNames(String... columnNames);

  void setSize(int columnIndex);

  void setSizeByName(String columnName);

  void setColor(int columnIndex);

  void setColorByName(String columnName);

  Depth getDepth();

  void setDepth(Depth depth);

  Rendering getRendering();

  void setRendering(Rendering rendering);

  Color getTooltipBackground();

  void setTooltipBackground(Color color);

  Color getProbingColor();

  void setProbingColor(Color color);

  Color getSelectionColor();

  void setSelectionColor(Color color);

  /**
   * The popup flag is kept per TreeMapField, so each field is queried and set on its own.
   */
  boolean getShowPopup(TreeMapField field);

  void setShowPopup(TreeMapField field, boolean showPopup);

  Object getValue(String key);

  void addTreeMapSettingsListener(TreeMapSettingsListener l);

  void removeTreeMapSettingsListener(TreeMapSettingsListener l);

  void removeTreeMapSettingsListener();

  /**
   * These overrides redeclare the PropertyChange listener methods on this interface.
   */
  @Override
  void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

  @Override
  void addPropertyChangeListener(PropertyChangeListener listener);

  @Override
  void removePropertyChangeListener(PropertyChangeListener listener);

  @Override
  void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

  TreeMapFieldSettings getDefaultFieldSettings();

  /**
   * Returns settings for one field, while getDefaultFieldSettings returns the shared default
   * settings.
   */
  TreeMapFieldSettings getFieldSettings(TreeMapField treeMapField);

  void resetToDefaults();

  Color getBackground();

  void setBackground(Color color);

  Color getGridColor();

  void setGridColor(Color color);

  MutableBoundedInterval getGridThicknessInterval();

  Double getGridThickness();

  void setGridThickness(Double thickness);

  Boolean getGroupBy();

  void setGroupBy(Boolean groupBy);
}
