// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart;

import java.awt.Component;

/** An entry of a Legend: a marker component, the item it stands for, its label and its source. */
public interface LegendItem<T, S> {

	Component getComponent();

	T getItem();

	String getLabel();

	S getSource();
}
