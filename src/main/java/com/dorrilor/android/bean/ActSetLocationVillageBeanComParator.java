/*
 * Comparator that orders ActSetLocationVillageBean items by add time, descending.
 */
package com.dorrilor.android.bean;

import java.util.Comparator;

public class ActSetLocationVillageBeanComParator implements Comparator<ActSetLocationVillageBean> {

    // Sorts by add time, newest first
    @Override
    public int compare(ActSetLocationVillageBean objL, ActSetLocationVillageBean objR) {
        // The operands are swapped, so larger add times come first; a null add time on objR throws
        // NullPointerException.
        return objR.getAddTime().compareTo(objL.getAddTime());
    }
}
