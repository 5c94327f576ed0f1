// Stands in for JIDE Grids' AbstractTableFilter (commercial, not served): a filter for the values of
// one table column.
package com.jidesoft.grid;

import com.jidesoft.filter.AbstractFilter;

public abstract class AbstractTableFilter extends AbstractFilter {
}
