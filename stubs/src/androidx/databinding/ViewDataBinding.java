// Stands in for androidx.databinding.ViewDataBinding (databinding-runtime, not served by Maven Central); the app binds no layouts.
package androidx.databinding;

public abstract class ViewDataBinding {
}
