/*
 * Parses playlist text in the constructor into an ordered list of M3uItem. Each "#BESTV_TAG" line
 * starts a new item, whose attributes come from the comma-separated key=value list after its
 * colon. The next line not starting with '#' becomes that item's URI and adds the item to the
 * list. Other '#' lines, blank lines and URI lines with no pending tag are skipped. isValid,
 * hasTag, size and getItem read the result.
 */
package com.lanvezo.aplayer.parser;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class M3uParser {
    public static final String TYPE_MV = "MV";
    public static final String TYPE_AD = "AD";
    private static final String TAG = "M3UParser";

    private List items = new ArrayList();
    private boolean valid = false;
    /**
     * Set on any tag line, even if the parse then fails.
     */
    private boolean tagFound = false;

    public M3uParser(String text) {
        try {
            valid = parse(text);
        } catch (IOException e) {
            e.printStackTrace();
            valid = false;
        }
    }

    /**
     * Returns the first c at or after fromIndex that lies outside double quotes, or -1 if there is
     * none; for example, in a="x,y",b=1 the result is 7. A quote as c is rejected because quotes
     * only toggle state.
     */
    private static int indexOfUnquoted(String str, char c, int fromIndex) {
        if (c == '"') {
            throw new IllegalStateException();
        }
        boolean inQuotes = false;
        for (int i = fromIndex; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch == '"') {
                inQuotes = !inQuotes;
            } else if (ch == c && !inQuotes) {
                return i;
            }
        }
        return -1;
    }

    private boolean parse(String str) throws IOException {
        BufferedReader r = new BufferedReader(new StringReader(str));
        String line;
        M3uItem item = null;
        while ((line = r.readLine()) != null) {
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            // A new tag drops any earlier item that is still waiting for its URI.
            if (line.startsWith("#BESTV_TAG")) {
                tagFound = true;
                item = new M3uItem();
                if (!parseAttributes(line, item)) {
                    // A tag line without a colon stops the parse, and items added before it stay
                    // in the list.
                    return false;
                }
            }
            // The tag line itself starts with '#', so it never becomes a URI. Clearing item gives
            // each tag at most one entry.
            if (!line.startsWith("#")) {
                if (item != null) {
                    item.uri = line;
                    items.add(item);
                    item = null;
                }
            }
        }
        r.close();
        return true;
    }

    /**
     * Lowercases keys and ignores pieces without '=' and unknown keys. For example,
     * TYPE="AD",CODE=3,DURATION=15 gives type AD, code 3 and durationMs 15000.
     */
    private static boolean parseAttributes(String str, M3uItem item) {
        int colonPos = str.indexOf(":");
        if (colonPos < 0) {
            return false;
        }
        int keyBegin = colonPos + 1;
        while (keyBegin < str.length()) {
            int cutBegin = keyBegin;
            int keyEnd = indexOfUnquoted(str, ',', keyBegin);
            if (keyEnd < 0) {
                keyEnd = str.length();
            }
            String keyVal = str.substring(cutBegin, keyEnd);
            keyVal = keyVal.trim();
            // Skips the comma, so a trailing comma leaves keyBegin at the end and ends the loop.
            keyBegin = keyEnd + 1;
            int eqPos = keyVal.indexOf("=");
            if (eqPos >= 0) {
                String key = keyVal.substring(0, eqPos);
                key = key.trim();
                String val = keyVal.substring(eqPos + 1);
                val = val.trim();
                key = key.toLowerCase();
                System.out.println(String.format("key=%s value=%s\n", key, val));
                // Only these three values lose surrounding quotes, so a quoted number under
                // another key fails to parse and keeps the default.
                if ("type".equals(key) || "code".equals(key) || "relation_url".equals(key)) {
                    if (val.length() >= 2 &&
                            val.charAt(0) == '"' &&
                            val.charAt(val.length() - 1) == '"') {
                        val = val.substring(1, val.length() - 1);
                    }
                }
                if ("type".equals(key)) {// 视频的类型
                    item.type = val;
                } else if ("code".equals(key)) {// 广告的编号
                    try {
                        item.code = Integer.valueOf(val);
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    }
                } else if ("duration".equals(key)) { // 试看的时常
                    try {
                        item.durationMs = Integer.valueOf(val) * 1000;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else if ("relation_url".equals(key)) { // 广告的URL
                    item.relationUrl = val;
                } else if ("seekable".equals(key)) { // 是否可以拖拽
                    // Set to true only when the value is exactly "0".
                    item.seekable = "0".equals(val);
                } else if ("skip_bigin".equals(key)) {
                    try {
                        item.skipBegin = Integer.valueOf(val);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else if ("skip_end".equals(key)) {
                    try {
                        item.skipEnd = Integer.valueOf(val);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
    }

    public M3uItem getItem(int index) {
        // Indices past the end return null, and negative ones throw from ArrayList.get.
        if (index >= items.size()) {
            return null;
        }
        return (M3uItem)items.get(index);
    }

    public boolean isValid() {
        return valid;
    }

    public boolean hasTag() {
        return tagFound;
    }

    public int size() {
        return items.size();
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
