/*
 * Wraps a native growable array of MatchResult values. It offers size, capacity, reservation,
 * append and indexed access, each forwarded by address to jniSmartIdEngineJNI. A wrapper frees its
 * native array in delete() only when it was created as the owner, as both public constructors are.
 */
package biz.smartengines.smartid.swig;

public class MatchResultVector {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public MatchResultVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MatchResultVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void finalize() {
    delete();
  }

  /**
   * synchronized stops a finalizer thread and an explicit caller from both reaching the native
   * free. The flag is cleared first for the same reason.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        jniSmartIdEngineJNI.delete_MatchResultVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MatchResultVector() {
    this(jniSmartIdEngineJNI.new_MatchResultVector__SWIG_0(), true);
  }

  public MatchResultVector(long size) {
    this(jniSmartIdEngineJNI.new_MatchResultVector__SWIG_1(size), true);
  }

  public long size() {
    return jniSmartIdEngineJNI.MatchResultVector_size(swigCPtr, this);
  }

  public long capacity() {
    return jniSmartIdEngineJNI.MatchResultVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    jniSmartIdEngineJNI.MatchResultVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return jniSmartIdEngineJNI.MatchResultVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    jniSmartIdEngineJNI.MatchResultVector_clear(swigCPtr, this);
  }

  public void add(MatchResult x) {
    jniSmartIdEngineJNI.MatchResultVector_add(swigCPtr, this, MatchResult.getCPtr(x), x);
  }

  public MatchResult get(int i) {
    // Indexes are int while size() returns long, so positions beyond the int range cannot be
    // reached from here. The element wrapper does not own its native object.
    return new MatchResult(jniSmartIdEngineJNI.MatchResultVector_get(swigCPtr, this, i), false);
  }

  public void set(int i, MatchResult val) {
    jniSmartIdEngineJNI.MatchResultVector_set(swigCPtr, this, i, MatchResult.getCPtr(val), val);
  }

}
