/*
 * Orders playlist entries by their "bandwidth" attribute, lowest first, for sorting variant lists.
 */
package com.lanvezo.aplayer.httplive;

import android.os.Bundle;

import java.util.Comparator;

class EntryBandwidthComparator implements Comparator {

    public int compareBandwidth(final PlaylistEntry e1, final PlaylistEntry e2) {
        int ret = 0;
        final Bundle at1 = e1.attributes;
        final Bundle at2 = e2.attributes;
        // If either entry has no attributes, the two compare as equal (0). Bundle.getInt reads a
        // missing bandwidth key as 0.
        if (at1 != null && at2 != null) {
            final int bw1 = at1.getInt("bandwidth");
            final int bw2 = at2.getInt("bandwidth");
            if (bw1 < bw2) {
                ret = -1;
            }
            else if (bw1 != bw2) {
                ret = 1;
            }
        }
        return ret;
    }
    
    @Override
    public int compare(final Object o1, final Object o2) {
        return this.compareBandwidth((PlaylistEntry)o1, (PlaylistEntry)o2);
    }
}
