/*
 * Serializable data holder with an id, name, image and URL.
 */
package unnamed;

import java.io.Serializable;

public class BookItem2 implements Serializable {
    public String id;
    public String name;
    public String img;
    public String url;
}
