package androidx.databinding;

/**
 * The binding component interface that the data binding compiler normally generates. The app's
 * bindings are written by hand and use no component instances, so it declares nothing.
 */
public interface DataBindingComponent {
}
