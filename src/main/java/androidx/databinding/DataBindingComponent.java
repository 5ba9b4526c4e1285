package androidx.databinding;

/**
 * The binding component of this app, as the data-binding compiler writes it: it has no
 * BindingAdapter instances to hand out.
 */
public interface DataBindingComponent {
}
