/*
 * Wires the app module's mapper into the merged lookup that resolves layouts to their binding
 * classes.
 */
package androidx.databinding;

/**
 * The app's mapper that DataBindingUtil loads by this name: it merges this module's mapper, which
 * in turn lists the libraries' ones.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.elrivia.chatadoc.DataBinderMapperImpl());
    }
}
