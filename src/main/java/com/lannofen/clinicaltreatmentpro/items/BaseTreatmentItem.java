/*
 * Base for the list items shown by the FlexibleAdapter. Each item carries an id, a title, a
 * subtitle and an untyped payload, and subclasses cast the payload to their own model type when
 * binding. The adapter identifies an item by its id alone.
 */
package com.lannofen.clinicaltreatmentpro.items;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

abstract public class BaseTreatmentItem<VH extends FlexibleViewHolder> extends AbstractFlexibleItem<VH> {

    protected String id;
    protected String title;
    protected String subtitle;
    protected Object payload;


    public BaseTreatmentItem(String id) {
        this.subtitle = "";
        this.id = id;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setSubtitle(String subtitle){
        this.subtitle = subtitle;
    }

    public void setTitle(String title){
        this.title = title;
    }

    /**
     * Equality compares ids only, so two items with the same id but different titles or payloads
     * count as the same item. hashCode below uses the same id to stay consistent with this.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof BaseTreatmentItem) {
            BaseTreatmentItem inItem = (BaseTreatmentItem) o;
            return this.id.equals(inItem.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "id=" + id + ", title=" + title;
    }

    public String getId() {
        return id;
    }

    public Object getPayload(){
        return payload;
    }

    public String getTitle() {
        return title;
    }
}
