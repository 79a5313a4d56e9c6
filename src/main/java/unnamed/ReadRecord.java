package unnamed;

import java.io.Serializable;

/**
 * Serializable record of a reading position and book details: book and chapter ids and names, read
 * time, buffer begin and end offsets, percent text, read_content, a native file path and
 * dependType.
 */
public class ReadRecord implements Serializable {
    public int book_id;
    public String book_name;
    public String author_name;
    public String image_url;
    public int menu_id;
    public String menu_name;
    public String read_time;
    public int buf_begin;
    public int buf_end;
    public String percent;
    public String read_content;
    public String nativeFilePath;
    public int dependType;
}
