/*
 * Checks that M3uParser turns BESTV_TAG lines and their following URIs into items, with attribute
 * values either quoted or bare, a blank line between items skipped, and a URI with no tag giving
 * no item.
 */
package com.lanvezo.aplayer.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class M3uParserTest {

    @Test
    public void readsAdAndMvItems() {
        M3uParser parser = new M3uParser("#EXTM3U\n"
                + "#BESTV_TAG:TYPE=\"AD\",CODE=\"7\",DURATION=15,RELATION_URL=\"http://ad/x\",SEEKABLE=0\n"
                + "http://host/ad.mp4\n"
                + "\n"
                + "#BESTV_TAG:TYPE=MV,SKIP_BIGIN=3,SKIP_END=4\n"
                + "http://host/mv.m3u8\n");
        assertTrue(parser.isValid());
        assertTrue(parser.hasTag());
        assertEquals(2, parser.size());
        M3uItem ad = parser.getItem(0);
        assertEquals(M3uParser.TYPE_AD, ad.type);
        assertEquals(7, ad.code);
        // DURATION is given in seconds and stored in milliseconds: 15 becomes 15000.
        assertEquals(15000, ad.durationMs);
        assertEquals("http://ad/x", ad.relationUrl);
        assertTrue(ad.seekable);
        assertEquals("http://host/ad.mp4", ad.uri);
        M3uItem mv = parser.getItem(1);
        assertEquals(M3uParser.TYPE_MV, mv.type);
        // The attribute is read under the name SKIP_BIGIN exactly as it is written in the
        // playlist.
        assertEquals(3, mv.skipBegin);
        assertEquals(4, mv.skipEnd);
        assertEquals("http://host/mv.m3u8", mv.uri);
        // An index past the end returns null instead of throwing.
        assertEquals(null, parser.getItem(2));
    }

    @Test
    public void playlistWithoutTagHasNoItems() {
        // The header alone does not make a tag, so the untagged URI is not turned into an item.
        M3uParser parser = new M3uParser("#EXTM3U\nhttp://host/a.ts\n");
        assertFalse(parser.hasTag());
        assertEquals(0, parser.size());
    }
}
