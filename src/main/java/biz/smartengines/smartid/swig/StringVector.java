/*
 * Wraps a native list of strings through JNI, with size, capacity and reserve mirroring a growable
 * array. Both public constructors allocate an owned native vector. The long constructor hands its
 * capacity value straight to the native constructor.
 */
package biz.smartengines.smartid.swig;

public class StringVector {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public StringVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StringVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void finalize() {
    delete();
  }

  /**
   * Zeroes the handle after the first call, so a repeated delete() or a later finalize never frees
   * the vector twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        jniSmartIdEngineJNI.delete_StringVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringVector() {
    this(jniSmartIdEngineJNI.new_StringVector__SWIG_0(), true);
  }

  public StringVector(long capacity) {
    this(jniSmartIdEngineJNI.new_StringVector__SWIG_1(capacity), true);
  }

  public long size() {
    return jniSmartIdEngineJNI.StringVector_size(swigCPtr, this);
  }

  public long capacity() {
    return jniSmartIdEngineJNI.StringVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    jniSmartIdEngineJNI.StringVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return jniSmartIdEngineJNI.StringVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    jniSmartIdEngineJNI.StringVector_clear(swigCPtr, this);
  }

  public void add(String x) {
    jniSmartIdEngineJNI.StringVector_add(swigCPtr, this, x);
  }

  /**
   * The int index goes to the native side unchanged, and any range checking happens there.
   */
  public String get(int i) {
    return jniSmartIdEngineJNI.StringVector_get(swigCPtr, this, i);
  }

  public void set(int i, String val) {
    jniSmartIdEngineJNI.StringVector_set(swigCPtr, this, i, val);
  }

}
