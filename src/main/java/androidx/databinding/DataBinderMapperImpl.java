package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name; it hands every lookup on to the app's mapper
 * (which in turn brings in the base adapters mapper as its dependency).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new ru.solvanor.beeline_wallet.DataBinderMapperImpl());
  }
}
