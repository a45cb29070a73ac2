/* Stand-in, not the real library: a small replacement for the chart library, written from the app's callers. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/** What a chart reads from any data set. */
public interface IDataSet<E extends Entry> {
    String getLabel();

    int getEntryCount();

    E getEntryForXIndex(int xIndex);

    int getColor(int index);
}
