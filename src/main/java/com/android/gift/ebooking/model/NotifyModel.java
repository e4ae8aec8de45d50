/*
 * One page of a paged announcement list; hasNextPage is the only paging signal it holds.
 */
package com.android.gift.ebooking.model;

import java.util.List;

/**
 * One page of announcements. list must be present: the fragment adds it without a null check.
 */
public class NotifyModel {
    private List<NotifyMessage> list;
    private boolean hasNextPage;

    public List<NotifyMessage> getList() {
        return list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
