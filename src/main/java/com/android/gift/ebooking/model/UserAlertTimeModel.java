/*
 * Alert-hours answer: an outer success flag wrapping the settings object, both read through
 * getters only.
 */
package com.android.gift.ebooking.model;

/**
 * The user's notification hours. success must be true for userAlertTimeVo to be read.
 */
public class UserAlertTimeModel {
    private boolean success;
    /**
     * May be null when success is false.
     */
    private UserAlertTimeVo userAlertTimeVo;

    public UserAlertTimeVo getUserAlertTimeVo() {
        return userAlertTimeVo;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * alertType "ALL" means real-time notification; otherwise only between startTime and endTime.
     */
    public static class UserAlertTimeVo {
        private String alertType;
        /**
         * The times are text, so callers parse them before comparing them with the clock.
         */
        private String startTime;
        private String endTime;

        public String getAlertType() {
            return alertType;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getStartTime() {
            return startTime;
        }
    }
}
