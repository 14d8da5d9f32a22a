package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Adapts values whose runtime type may differ from their declaration type. This
 * is necessary when a field's type is not the same type that the adapter provider
 * should use to write it.
 */
public final class RuntimeTypeAdapter<T> extends TypeAdapter<T> {
  public final Gson gson;
  public final TypeAdapter<T> delegate;
  public final Type declaredType;

  public RuntimeTypeAdapter(Gson gson, TypeAdapter<T> delegate, Type declaredType) {
    this.gson = gson;
    this.delegate = delegate;
    this.declaredType = declaredType;
  }

  @Override public T read(JsonReader in) throws IOException {
    return delegate.read(in);
  }

  /**
   * Resolves the runtime type only for writing; reading always goes through the delegate.
   */
  @SuppressWarnings({"rawtypes", "unchecked"}) // Information erased
  @Override public void write(JsonWriter out, T value) throws IOException {
    // Order of preference for choosing type adapters:
    // a non-reflective adapter for the runtime type, then a non-reflective declared
    // adapter, then the reflective adapter for the runtime type

    TypeAdapter chosen = delegate;
    Type runtimeType = resolveRuntimeType(declaredType, value);
    if (runtimeType != declaredType) {
      // When the runtime type differs, its adapter is looked up. A reflective runtime adapter is
      // chosen only if the delegate is reflective too.
      TypeAdapter runtimeTypeAdapter = gson.getAdapter(TypeToken.get(runtimeType));
      if (!(runtimeTypeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter)) {
        // Non-reflective adapter for the runtime type
        chosen = runtimeTypeAdapter;
      } else if (!(delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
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
