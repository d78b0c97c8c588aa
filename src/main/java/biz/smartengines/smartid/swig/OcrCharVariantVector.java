/*
 * Wraps a native growable array of OcrCharVariant values, held by address, with each query and
 * mutation forwarded to jniSmartIdEngineJNI. The public constructors own the array, while wrappers
 * built with cMemoryOwn false never free it. Element wrappers handed out by get do not own their
 * native objects either.
 */
package biz.smartengines.smartid.swig;

public class OcrCharVariantVector {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public OcrCharVariantVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(OcrCharVariantVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void finalize() {
    // finalize goes through delete(), so an object already deleted by hand is not freed a second
    // time when it is collected.
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        jniSmartIdEngineJNI.delete_OcrCharVariantVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public OcrCharVariantVector() {
    this(jniSmartIdEngineJNI.new_OcrCharVariantVector__SWIG_0(), true);
  }

  public OcrCharVariantVector(long size) {
    this(jniSmartIdEngineJNI.new_OcrCharVariantVector__SWIG_1(size), true);
  }

  public long size() {
    return jniSmartIdEngineJNI.OcrCharVariantVector_size(swigCPtr, this);
  }

  public long capacity() {
    return jniSmartIdEngineJNI.OcrCharVariantVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    jniSmartIdEngineJNI.OcrCharVariantVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return jniSmartIdEngineJNI.OcrCharVariantVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    jniSmartIdEngineJNI.OcrCharVariantVector_clear(swigCPtr, this);
  }

  public void add(OcrCharVariant x) {
    // Passing x along with its address keeps x reachable during the append, so its finalizer
    // cannot free the native value mid-call.
    jniSmartIdEngineJNI.OcrCharVariantVector_add(swigCPtr, this, OcrCharVariant.getCPtr(x), x);
  }

  public OcrCharVariant get(int i) {
    // The result wraps the element's address without ownership, so collecting it leaves the
    // vector's storage untouched.
    return new OcrCharVariant(jniSmartIdEngineJNI.OcrCharVariantVector_get(swigCPtr, this, i), false);
  }

  public void set(int i, OcrCharVariant val) {
    jniSmartIdEngineJNI.OcrCharVariantVector_set(swigCPtr, this, i, OcrCharVariant.getCPtr(val), val);
  }

}
