// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.model;

/** A chart model that may carry annotations; the models made by fitters are of this kind. */
public interface AnnotatedChartModel extends ChartModel {
}
