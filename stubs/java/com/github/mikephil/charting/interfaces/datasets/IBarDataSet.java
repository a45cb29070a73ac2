/* Stand-in, not the real library: a small replacement for the chart library, written from the app's callers. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/** A data set of bars. */
public interface IBarDataSet extends IDataSet<BarEntry> {
}
