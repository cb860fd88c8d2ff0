/*
 * One byte count and duration pair in BandwidthCollector's window.
 */
package com.lanvezo.aplayer.httplive;

class BandwidthSample
{
    long durationMs;
    int byteCount;
    
    BandwidthSample()
    {
    }
}
