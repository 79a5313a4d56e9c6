// Stands in for androidx.databinding.DataBindingComponent (databinding-runtime, not served by Maven Central).
package androidx.databinding;

public interface DataBindingComponent {
}
