/*
 * Holds an item with a title, weight and brand id; it sorts and displays by title.
 */
package com.lannofen.clinicaltreatmentpro.Models;

public class TitledItem implements Comparable<TitledItem> {
    public int id;
    public String title;
    public String weight;
    public int brandId;

    @Override
    public int compareTo(TitledItem o) {
        // Comparison is case-sensitive: "Zinc" sorts before "aspirin".
        return this.title.compareTo(o.title);
    }

    public String toString() {
        return title;
    }
}
