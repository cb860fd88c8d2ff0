/*
 * Holds one playlist entry filled by M3uParser: type, ad code, skip offsets, duration in
 * milliseconds, related URL, seek flag and media URI. The code stays -1 when it is not given.
 */
package com.lanvezo.aplayer.parser;

public class M3uItem {
    // MV 表示是 mv 视频，AD 表示是广告
    public String type;
    // 可能是广告的编号
    public int code = -1;
    // 开头跳过时间
    public int skipBegin  = 0;
    // 结束跳过时间
    public int skipEnd = 0;
    // 广告的播放时间，试看时间
    public int durationMs = 0;
    // 广告的URL
    public String relationUrl;
    // 是否能拖拽
    public boolean seekable = true;
    // 播放 (广告,电影，试看等）视频的URL
    public String uri;

    @Override
    public String toString() {
        // The labels use m-prefixed names, not the field names.
        return "Item [mType=" + type + ", mCode=" + code + ", mSkipBegin="
                + skipBegin + ", mSkipEnd=" + skipEnd + ", mDurationMs="
                + durationMs + ", mRelationURL=" + relationUrl + ", mSeekable="
                + seekable + ", mURI=" + uri + "]";
    }
}
