/*
 * Login answer with getters for most fields. ebkUserElement alone is public and has no getter, so
 * callers read it directly.
 */
package com.android.gift.ebooking.model;

import java.util.List;

/**
 * The logged-in user as the login answer carries it. LoginActivity stores these values in the
 * preferences.
 */
public class UserModel {
    private String userId;
    private String userFlag;
    private String name;
    /**
     * "Y" grants every permission.
     */
    private String adminFlag;
    /**
     * Only "Y" lets the login go on to the main screen.
     */
    private String flag;
    private String supplierId;
    /**
     * A single String rather than a list, so any separator inside it comes from the answer.
     */
    private String ebkSupplierGroupIds;
    /**
     * A primitive, so it reads false when the answer leaves it out.
     */
    private boolean containName;
    /**
     * Null when the answer carries no list, so permission checks must allow for that.
     */
    private List<EbkPermission> ebkPermission;
    /**
     * Which ticket prices may be shown; null leaves the stored flags unchanged.
     */
    public EbkUserElement ebkUserElement;

    public String getAdminFlag() {
        return adminFlag;
    }

    public List<EbkPermission> getEbkPermission() {
        return ebkPermission;
    }

    public String getEbkSupplierGroupIds() {
        return ebkSupplierGroupIds;
    }

    public String getFlag() {
        return flag;
    }

    public String getName() {
        return name;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public String getUserFlag() {
        return userFlag;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isContainName() {
        return containName;
    }

    /**
     * One granted permission, e.g. 21 hotel orders, 41 route orders, 30 tickets.
     */
    public static class EbkPermission {
        /**
         * An int, so a missing id reads as 0.
         */
        private int permissionId;

        public int getPermissionId() {
            return permissionId;
        }
    }

    /**
     * Stored as isShowJsj (unit price of a ticket item), isShowJsz (its total price) and
     * isShowXds (read nowhere else).
     */
    public static class EbkUserElement {
        /**
         * Public primitive fields default to false, so a flag missing from the answer is stored as
         * not shown.
         */
        public boolean showJsj;
        public boolean showJszj;
        public boolean showXdsj;
    }
}
