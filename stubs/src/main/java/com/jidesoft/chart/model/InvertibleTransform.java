// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.model;

/** Maps axis values to the scale they are drawn on (a log scale, say) and back. */
public interface InvertibleTransform<T> {

	T transform(T value);

	T inverseTransform(T value);
}
