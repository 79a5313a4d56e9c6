/*
 * An int named imgUrl paired with a display name, as public fields.
 */
package unnamed;

public class MemberType {
    public int imgUrl;
    public String name;
}
