/*
 * Serializable pair of a book id and a keyword, both kept as strings.
 */
package unnamed;

import java.io.Serializable;

public class KeywordInfo implements Serializable {
    public String book_id;
    public String keyword;
}
