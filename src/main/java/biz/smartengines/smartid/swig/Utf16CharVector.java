/*
 * Wraps a handle to a container of UTF-16 code units held outside the Java heap, and passes each
 * call to jniSmartIdEngineJNI with the handle and this object. Elements travel as Java int values.
 * swigCMemOwn controls whether delete() frees the peer, delete() then zeroes the handle, and
 * finalize() calls delete() so an unreleased owned peer is freed on collection.
 */
package biz.smartengines.smartid.swig;

public class Utf16CharVector {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  /**
   * Wraps a given handle; ownership decides whether delete() releases it.
   */
  public Utf16CharVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Utf16CharVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Reset before releasing so the release call is issued once per owned handle.
        swigCMemOwn = false;
        jniSmartIdEngineJNI.delete_Utf16CharVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Utf16CharVector() {
    this(jniSmartIdEngineJNI.new_Utf16CharVector__SWIG_0(), true);
  }

  public Utf16CharVector(long n) {
    this(jniSmartIdEngineJNI.new_Utf16CharVector__SWIG_1(n), true);
  }

  public long size() {
    return jniSmartIdEngineJNI.Utf16CharVector_size(swigCPtr, this);
  }

  public long capacity() {
    return jniSmartIdEngineJNI.Utf16CharVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    jniSmartIdEngineJNI.Utf16CharVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return jniSmartIdEngineJNI.Utf16CharVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    jniSmartIdEngineJNI.Utf16CharVector_clear(swigCPtr, this);
  }

  /**
   * Each code unit is appended as an int rather than a char.
   */
  public void add(int x) {
    jniSmartIdEngineJNI.Utf16CharVector_add(swigCPtr, this, x);
  }

  public int get(int i) {
    // Returns the code unit at index i as an int.
    return jniSmartIdEngineJNI.Utf16CharVector_get(swigCPtr, this, i);
  }

  public void set(int i, int val) {
    jniSmartIdEngineJNI.Utf16CharVector_set(swigCPtr, this, i, val);
  }

}
