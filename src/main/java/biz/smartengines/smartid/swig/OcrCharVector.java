/*
 * Wraps a native growable array of OcrChar values, held by address, and forwards size, capacity,
 * append and indexed access to jniSmartIdEngineJNI. Whether delete() frees the native array
 * depends on the ownership flag set at construction. The flag is true for the public constructors.
 */
package biz.smartengines.smartid.swig;

public class OcrCharVector {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public OcrCharVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(OcrCharVector obj) {
    // Returning 0 for null lets callers pass a missing wrapper on as a null native address instead
    // of failing in Java.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        jniSmartIdEngineJNI.delete_OcrCharVector(swigCPtr);
      }
      // The address is zeroed even for non-owning wrappers, so every later call on this object
      // passes address 0 to the native side.
      swigCPtr = 0;
    }
  }

  public OcrCharVector() {
    this(jniSmartIdEngineJNI.new_OcrCharVector__SWIG_0(), true);
  }

  public OcrCharVector(long size) {
    this(jniSmartIdEngineJNI.new_OcrCharVector__SWIG_1(size), true);
  }

  public long size() {
    return jniSmartIdEngineJNI.OcrCharVector_size(swigCPtr, this);
  }

  public long capacity() {
    return jniSmartIdEngineJNI.OcrCharVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    jniSmartIdEngineJNI.OcrCharVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return jniSmartIdEngineJNI.OcrCharVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    jniSmartIdEngineJNI.OcrCharVector_clear(swigCPtr, this);
  }

  public void add(OcrChar x) {
    jniSmartIdEngineJNI.OcrCharVector_add(swigCPtr, this, OcrChar.getCPtr(x), x);
  }

  public OcrChar get(int i) {
    return new OcrChar(jniSmartIdEngineJNI.OcrCharVector_get(swigCPtr, this, i), false);
  }

  public void set(int i, OcrChar val) {
    jniSmartIdEngineJNI.OcrCharVector_set(swigCPtr, this, i, OcrChar.getCPtr(val), val);
  }

}
