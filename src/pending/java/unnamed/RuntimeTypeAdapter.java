package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Adapts values whose runtime type may differ from their declaration type. This
 * is necessary when a field's type is not the same type that the adapter provider
 * should use to write it.
 */
public final class RuntimeTypeAdapter<T> extends JsonAdapter<T> {
  public final AdapterProvider gson;
  public final JsonAdapter<T> delegate;
  public final Type declaredType;

  public RuntimeTypeAdapter(AdapterProvider gson, JsonAdapter<T> delegate, Type declaredType) {
    this.gson = gson;
    this.delegate = delegate;
    this.declaredType = declaredType;
  }

  @Override public T read(JsonInputReader in) throws IOException {
    return delegate.read(in);
  }

  /**
   * Resolves the runtime type only for writing; reading always goes through the delegate.
   */
  @SuppressWarnings({"rawtypes", "unchecked"}) // Information erased
  @Override public void write(JsonOutputWriter out, T value) throws IOException {
    // Order of preference for choosing type adapters:
    // a non-reflective adapter for the runtime type, then a non-reflective declared
    // adapter, then the reflective adapter for the runtime type

    JsonAdapter chosen = delegate;
    Type runtimeType = resolveRuntimeType(declaredType, value);
    if (runtimeType != declaredType) {
      // When the runtime type differs, its adapter is looked up. A reflective runtime adapter is
      // chosen only if the delegate is reflective too.
      JsonAdapter runtimeTypeAdapter = gson.getAdapter(AbstractStringMap.get(runtimeType));
      if (!(runtimeTypeAdapter instanceof TypeAdapters.ReflectiveAdapter)) {
        // Non-reflective adapter for the runtime type
        chosen = runtimeTypeAdapter;
      } else if (!(delegate instanceof TypeAdapters.ReflectiveAdapter)) {
        // Prefer the declared type's non-reflective adapter over the reflective one
        chosen = delegate;
      } else {
        // Use the type adapter for runtime type
        chosen = runtimeTypeAdapter;
      }
    }
    chosen.write(out, value);
  }

  /**
   * Finds a compatible runtime type if it is more specific
   */
  public final Type resolveRuntimeType(Type declaredType, Object value) {
    // Swaps in the value's class when the declared type is Object, a type variable, or any Class.
    // A parameterized declared type, or a null value, keeps the declared type.
    if (value != null
        && (declaredType == Object.class || declaredType instanceof TypeVariable
        || declaredType instanceof Class)) {
      declaredType = value.getClass();
    }
    return declaredType;
  }
}
