package com.lannofen.clinicaltreatmentpro.adapters;

public class TopBottomAdapter extends d.a.a.b_2<d.a.a.l.a_2> {

    protected TopBottomAdapter() {
        super(null, null, false);
    }

    @Override
    public String f(int sectionIndex) {

        // Indices below x1().size() map to "Top". The last w1().size() indices, counted back from
        // i(), map to "Bottom".
        if (sectionIndex < x1().size()) return "Top";

        if (sectionIndex >= i() - w1().size()) return "Bottom";

        // Shift the index past the top items before delegating
        return super.f(sectionIndex - x1().size() - (1));
    }
}
