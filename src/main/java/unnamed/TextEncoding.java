/*
 * Two constants, UTF8 then GBK, with ordinals 0 and 1.
 */
package unnamed;

/**
 * 文本文件的字符编码
 */
public enum TextEncoding {
    UTF8, GBK
}
