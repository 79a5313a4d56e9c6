/*
 * Holds the status string and one nested record of ad display settings as read from the ad
 * interface. Only the status has a setter. The nested record has only getters and no constructor,
 * so its private fields can be filled only by code that writes fields directly, such as
 * reflection-based JSON parsing.
 */
package com.evrotia.bookv4.ad;

/**
 * 广告接口返回的内容
 */
public class ApiContentBean {
    private String status;
    /**
     * Has no setter, so it stays null unless it is filled by field reflection.
     */
    private NewUserBagListBean newUserBagList;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public NewUserBagListBean getNewUserBagList() {
        return newUserBagList;
    }

    /**
     * Static, so a parser can create it without an outer ApiContentBean instance.
     */
    public static class NewUserBagListBean {
        private String type;
        private String image;
        private String resourceAddress;
        private String info_id;
        private String slot_id;
        /**
         * Numeric settings stay 0 and the boolean stays false when no value was written.
         */
        private int auto_enter;
        private int display_num;
        private int show_frequency;
        private int start_chapter;
        private boolean is_invalid_click;
        private int invalid_click;
        private int ad_shutdown;
        private int protection_time;

        public String getType() {
            return type;
        }

        public String getImage() {
            return image;
        }

        public String getResourceAddress() {
            return resourceAddress;
        }

        public String getInfo_id() {
            return info_id;
        }

        public String getSlot_id() {
            return slot_id;
        }

        public int getAuto_enter() {
            return auto_enter;
        }

        public int getDisplay_num() {
            return display_num;
        }

        public int getShow_frequency() {
            return show_frequency;
        }

        public int getStart_chapter() {
            return start_chapter;
        }

        /**
         * The getter name comes from the standard boolean "is" prefix put in front of a field that
         * already starts with is_.
         */
        public boolean isIs_invalid_click() {
            return is_invalid_click;
        }

        public int getInvalid_click() {
            return invalid_click;
        }

        public int getAd_shutdown() {
            return ad_shutdown;
        }

        public int getProtection_time() {
            return protection_time;
        }
    }
}
