/*
 * Plain record of ad settings with public fields and no methods, so code reads and writes the
 * fields directly; unset int fields stay 0 and the boolean stays false.
 */
package com.evrotia.bookv4.ad;

/**
 * 广告配置（由 ApiContentBean 转换而来，以 JSON 保存在偏好设置中）
 */
public class ApiReBean {
    public String type;
    public String imgurl;
    public String gotourl;
    public String count_url;
    public String click_url;
    public String info_id;
    public String slot_id;
    public int auto_enter;
    public int display_num;
    public int show_frequency;
    public int start_chapter;
    public boolean is_invalid_click;
    public int invalid_click;
    public int ad_shutdown;
    public int protection_time;
}
