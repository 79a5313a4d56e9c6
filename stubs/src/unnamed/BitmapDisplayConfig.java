// Stands in for xUtils 2's com.lidroid.xutils.bitmap.BitmapDisplayConfig (image display options): the app only
// declares a field of this type (FragmentBookDiscuss) and never sets or reads it.
package unnamed;

public class BitmapDisplayConfig {
}
