/*
 * Serializes object arrays to a Parcel as their length followed by each element written through
 * the component adapter, and reads them back in that same order.
 */
package paperparcel.internal;

import android.os.Parcel;
import android.support.annotation.NonNull;

import java.lang.reflect.Array;

import paperparcel.TypeAdapter;

public final class ArrayAdapter<T> implements TypeAdapter<T[]> {

  private final Class<T> componentType;
  private final TypeAdapter<T> componentAdapter;

  public ArrayAdapter(Class<T> componentType, TypeAdapter<T> componentAdapter) {
    this.componentType = componentType;
    this.componentAdapter = componentAdapter;
  }

  @Override @NonNull public T[] readFromParcel(@NonNull Parcel source) {
    int size = source.readInt();
    // Array.newInstance with componentType creates an array of the real element type, which a
    // generic new T[] cannot do.
    T[] array = (T[]) Array.newInstance(componentType, size);
    for (int i = 0; i < size; i++) {
      array[i] = componentAdapter.readFromParcel(source);
    }
    return array;
  }

  @Override
  public void writeToParcel(@NonNull T[] value, @NonNull Parcel dest, int flags) {
    final int size = value.length;
    dest.writeInt(size);
    for (int i = 0; i < size; i++) {
      componentAdapter.writeToParcel(value[i], dest, flags);
    }
  }
}
