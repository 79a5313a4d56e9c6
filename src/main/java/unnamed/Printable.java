/*
 * Contract for objects that write their text form into an Appendable.
 */
package unnamed;

public interface Printable {
    void print(Appendable b);
}
