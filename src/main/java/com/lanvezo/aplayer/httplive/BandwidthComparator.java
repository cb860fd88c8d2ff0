/*
 * Gives AdaptiveLiveSession a raw Comparator that casts both arguments to UrlIndex and compares
 * their bandwidth fields. Equal bandwidths return 0, so Collections.sort, which is stable, keeps
 * their listed order.
 */
package com.lanvezo.aplayer.httplive;

import java.util.Comparator;

/**
 * Orders variants by ascending bandwidth, stored in UrlIndex.bandwidth.
 */
class BandwidthComparator implements Comparator
{

    BandwidthComparator()
    {
    }

    public int compareBandwidth(UrlIndex a, UrlIndex b)
    {
        int bw1 = a.bandwidth;
        int bw2 = b.bandwidth;
        if (bw1 < bw2)
        {
            return -1;
        }
        if (bw1 == bw2)
        {
            return 0;
        }
        else
        {
            return 1;
        }
    }

    @Override
    public int compare(Object x0, Object x1)
    {
        return compareBandwidth((UrlIndex)x0, (UrlIndex)x1);
    }
}
