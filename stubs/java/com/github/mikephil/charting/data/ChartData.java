/* Stand-in, not the real library: a small replacement for the chart library, written from the app's callers. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** The x labels and the data sets of one chart. */
public class ChartData<T extends IDataSet<? extends Entry>> {
    private List<String> xVals;
    private final List<T> dataSets;
    private float yMax;

    public ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals != null ? xVals : new ArrayList<String>();
        this.dataSets = dataSets != null ? dataSets : new ArrayList<T>();
        notifyDataChanged();
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /** Null when there is no data set at that index. */
    public T getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public void setXVals(List<String> xVals) {
        this.xVals = xVals != null ? xVals : new ArrayList<String>();
    }

    public List<String> getXVals() {
        return xVals;
    }

    public int getXValCount() {
        return xVals.size();
    }

    /** Recomputes what is derived from the entries (the largest value). */
    public void notifyDataChanged() {
        yMax = 0f;
        for (T set : dataSets) {
            for (int i = 0; i < xVals.size(); i++) {
                Entry e = set.getEntryForXIndex(i);
                if (e != null && e.getVal() > yMax) {
                    yMax = e.getVal();
                }
            }
        }
    }

    public float getYMax() {
        return yMax;
    }

    /** The entry a highlight points at, or null. */
    public Entry getEntryForHighlight(Highlight h) {
        T set = h == null ? null : getDataSetByIndex(h.getDataSetIndex());
        return set == null ? null : set.getEntryForXIndex(h.getXIndex());
    }
}
