package androidx.databinding;

/**
 * The binding component that data binding generates for an app; this app's layouts use no
 * binding adapters, so it declares nothing.
 */
public interface DataBindingComponent {
}
