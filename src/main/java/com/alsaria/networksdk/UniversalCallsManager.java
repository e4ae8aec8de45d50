/*
 * Keeps a process-wide registry of OkHttp calls keyed by a 64-bit id that packs a running counter
 * with a tag's hash code, so calls can be found or removed one at a time by id or in bulk by tag.
 * putCall hands out the id, and the lookup and removal methods compare only the low 32 bits
 * against the tag's hashCode.
 */
package com.alsaria.networksdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;

public final class UniversalCallsManager {

    private final AtomicInteger cursor = new AtomicInteger();
    private final Map<Long, Call> callsMap = new ConcurrentHashMap<>();
    private static volatile UniversalCallsManager instance;

    private UniversalCallsManager() {

    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static UniversalCallsManager getInstance() {
        if (instance == null) {
            synchronized (UniversalCallsManager.class) {
                if (instance == null) {
                    instance = new UniversalCallsManager();
                }
            }
        }
        return instance;
    }

    public Call getCallById(long id) {
        return id >= 0 ? callsMap.get(id) : null;
    }

    /**
     * Matches by hash code only, so distinct tags with equal hashCode values share results; a null
     * tag yields null rather than an empty list.
     */
    public List<Call> getCallsByTag(Object tag) {
        if (tag == null) {
            return null;
        }
        List<Call> calls = new ArrayList<>();
        for (Map.Entry<Long, Call> entry : callsMap.entrySet()) {
            if (RequestIdGenerator.getTagHashCode(entry.getKey()) == tag.hashCode()) {
                calls.add(entry.getValue());
            }
        }
        return calls;
    }

    public Long putCall(Call call, Object tag) {
        // Example: cursor 3 and tag hash 5 give (3 << 32) | 5 = 12884901893; a null tag
        // contributes 0.
        long id = RequestIdGenerator.makeId(cursor.getAndIncrement(), tag == null ? 0 : tag.hashCode());
        callsMap.put(id, call);

        NetworkSdkLogger.info("putCall id:" + id + " binary:" + Long.toBinaryString(id));

        return id;
    }

    public Long putCall(Call call) {
        return putCall(call, null);
    }

    public Call removeCallById(long id) {
        Call call = getCallById(id);
        if (call != null) {
            callsMap.remove(id);
        }
        return call;
    }

    public List<Call> removeCallsByTag(Object tag) {
        if (tag == null) {
            return null;
        }
        List<Call> calls = new ArrayList<>();
        for (Map.Entry<Long, Call> entry : callsMap.entrySet()) {
            if (RequestIdGenerator.getTagHashCode(entry.getKey()) == tag.hashCode()) {
                callsMap.remove(entry.getKey());
                calls.add(entry.getValue());
            }
        }
        return calls;
    }
}
