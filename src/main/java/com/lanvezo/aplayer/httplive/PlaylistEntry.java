/*
 * Holds one playlist line's resolved URI together with the attributes gathered from the tag lines
 * before it.
 */
package com.lanvezo.aplayer.httplive;

import android.os.Bundle;

class PlaylistEntry {

    String uri;
    Bundle attributes;
    
}
