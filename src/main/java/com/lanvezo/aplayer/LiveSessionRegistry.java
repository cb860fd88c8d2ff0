package com.lanvezo.aplayer;

import com.lanvezo.aplayer.httplive.LiveSession;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Live sessions by id (the URL hash). Remote sessions are kept in a registry of their own.
 */
public class LiveSessionRegistry {
    /**
     * Two fixed instances. The getInstance that takes no argument returns the local one.
     */
    private static final LiveSessionRegistry LOCAL = new LiveSessionRegistry();
    private static final LiveSessionRegistry REMOTE = new LiveSessionRegistry();

    /**
     * Guarded by this, since every method that touches it is synchronized.
     */
    private final Map<String, LiveSession> sessions = new HashMap<String, LiveSession>();

    public static LiveSessionRegistry getInstance() {
        return LOCAL;
    }

    public static LiveSessionRegistry getInstance(boolean remote) {
        return remote ? REMOTE : LOCAL;
    }

    public synchronized LiveSession getSession(String id) {
        return sessions.get(id);
    }

    /**
     * Putting an id that is already present replaces the earlier session.
     */
    public synchronized void putSession(String id, LiveSession session) {
        sessions.put(id, session);
    }

    public synchronized boolean hasSession(String id) {
        return sessions.containsKey(id);
    }

    /**
     * Removing an id that is not present does nothing.
     */
    public synchronized void removeSession(String id) {
        sessions.remove(id);
    }

    public synchronized void clearSessions() {
        sessions.clear();
    }

    /**
     * A copy, so callers may change the registry while going through it.
     */
    public synchronized Set<String> getSessionIds() {
        return new HashSet<String>(sessions.keySet());
    }
}
