// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.annotation;

/** Marks what can be placed on a chart as a note, such as an axis label. */
public interface Annotation {
}
