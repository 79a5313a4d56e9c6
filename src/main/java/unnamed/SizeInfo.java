package unnamed;

/**
 * 封面大图的尺寸配置，例如 "210_280.jpg"
 */
public class SizeInfo {
    /**
     * Holds text such as "210_280.jpg", which this class does not parse.
     */
    public String size;
}
