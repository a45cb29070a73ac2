/* Stand-in, not the real library: a small replacement for the chart library, written from the app's callers. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** A labelled list of entries with its colours. */
public abstract class DataSet<E extends Entry> implements IDataSet<E> {
    private List<E> yVals;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;

    protected DataSet(List<E> yVals, String label) {
        this.yVals = yVals != null ? yVals : new ArrayList<E>();
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    /** Replaces the entries. */
    public void setYVals(List<E> yVals) {
        this.yVals = yVals != null ? yVals : new ArrayList<E>();
    }

    public List<E> getYVals() {
        return yVals;
    }

    @Override
    public int getEntryCount() {
        return yVals.size();
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public E getEntryForXIndex(int xIndex) {
        for (E e : yVals) {
            if (e.getXIndex() == xIndex) {
                return e;
            }
        }
        return null;
    }

    public void setColor(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public int getColor() {
        return colors.get(0);
    }

    /** Colours repeat when there are fewer colours than entries. */
    @Override
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
