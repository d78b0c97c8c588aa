/*
 * Wraps a handle (swigCPtr) to a two-dimensional string container held outside the Java heap, and
 * forwards each operation to a static jniSmartIdEngineJNI function along with the handle and this
 * object. swigCMemOwn records whether this wrapper must release that container. delete() releases
 * it and zeroes the handle, and finalize() calls delete() so garbage collection also releases it.
 * Rows are read and written as StringVector wrappers.
 */
package biz.smartengines.smartid.swig;

public class StringVector2d {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  /**
   * Adopts an existing handle; the peer is released in delete() only when cMemoryOwn is true.
   */
  public StringVector2d(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StringVector2d obj) {
    // A null wrapper maps to handle 0, which is what add and set pass on when given null.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Cleared before the release call, so a repeated or concurrent delete() cannot release the
        // same peer twice.
        swigCMemOwn = false;
        jniSmartIdEngineJNI.delete_StringVector2d(swigCPtr);
      }
      // Zeroing the handle makes later delete() calls do nothing; a non-owning wrapper just drops
      // its handle here.
      swigCPtr = 0;
    }
  }

  public StringVector2d() {
    this(jniSmartIdEngineJNI.new_StringVector2d__SWIG_0(), true);
  }

  public StringVector2d(long n) {
    this(jniSmartIdEngineJNI.new_StringVector2d__SWIG_1(n), true);
  }

  public long size() {
    return jniSmartIdEngineJNI.StringVector2d_size(swigCPtr, this);
  }

  public long capacity() {
    return jniSmartIdEngineJNI.StringVector2d_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    jniSmartIdEngineJNI.StringVector2d_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return jniSmartIdEngineJNI.StringVector2d_isEmpty(swigCPtr, this);
  }

  public void clear() {
    jniSmartIdEngineJNI.StringVector2d_clear(swigCPtr, this);
  }

  public void add(StringVector x) {
    jniSmartIdEngineJNI.StringVector2d_add(swigCPtr, this, biz.smartengines.smartid.swig.StringVector.getCPtr(x), x);
  }

  public StringVector get(int i) {
    // The row comes back with cMemoryOwn false, so deleting it never releases the element inside
    // this container.
    return new StringVector(jniSmartIdEngineJNI.StringVector2d_get(swigCPtr, this, i), false);
  }

  public void set(int i, StringVector val) {
    jniSmartIdEngineJNI.StringVector2d_set(swigCPtr, this, i, biz.smartengines.smartid.swig.StringVector.getCPtr(val), val);
  }

}
