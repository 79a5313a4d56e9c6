/*
 * Adds a single String field, isHide, to what FontItem holds.
 */
package unnamed;

/**
 * 插件列表的一项（pluginIndexUrl）：可下载的条目（Id、Title、DownUrl、Size），isHide 为 "0" 时显示
 */
public class PlugItem extends FontItem {
    public String isHide;
}
