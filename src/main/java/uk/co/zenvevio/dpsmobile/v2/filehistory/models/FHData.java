package uk.co.zenvevio.dpsmobile.v2.filehistory.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializing an instance also requires every FHItem in data to be serializable. No
 * serialVersionUID is declared, so changing fields breaks reading older streams.
 */
public class FHData implements Serializable {

    /**
     * Null, not empty, until setData runs, so check for null before iterating. getData returns
     * this same list, so changes made through it show here.
     */
    private ArrayList<FHItem> data = null;
    /**
     * Nothing ties this to data.size().
     */
    private Integer total;
    private Object aggregates;
    private Object group;

    public FHData() {
    }

    /**
     *
     * @return
     * The data
     */
    public ArrayList<FHItem> getData() {
        return data;
    }

    /**
     *
     * @param data
     * The data
     */
    public void setData(ArrayList<FHItem> data) {
        this.data = data;
    }

    /**
     *
     * @return
     * The total
     */
    public Integer getTotal() {
        return total;
    }

    /**
     *
     * @param total
     * The total
     */
    public void setTotal(Integer total) {
        this.total = total;
    }

    /**
     *
     * @return
     * The aggregates
     */
    public Object getAggregates() {
        return aggregates;
    }

    /**
     *
     * @param aggregates
     * The aggregates
     */
    public void setAggregates(Object aggregates) {
        this.aggregates = aggregates;
    }

    /**
     *
     * @return
     * The group
     */
    public Object getGroup() {
        return group;
    }

    /**
     *
     * @param group
     * The group
     */
    public void setGroup(Object group) {
        this.group = group;
    }

}
