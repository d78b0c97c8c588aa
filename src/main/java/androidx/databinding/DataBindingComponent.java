package androidx.databinding;

/**
 * The app's binding adapters are all static functions, so a component needs no getters.
 */
public interface DataBindingComponent {
}
