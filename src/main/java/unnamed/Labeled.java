/*
 * Declares a single method, getLabel, for types that supply a text label.
 */
package unnamed;

public interface Labeled {
  String getLabel();
}
