/*
 * What the data binding compiler generates for this app: the component interface that
 * ViewDataBinding and the binding classes take. The app has no instance binding adapters, so it
 * declares nothing. (Generated code; no registry serves it.)
 */
package androidx.databinding;

public interface DataBindingComponent {
}
