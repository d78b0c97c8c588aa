/*
 * Wraps a native map of IntegratedFieldState values keyed by string, and forwards every operation
 * by address to jniSmartIdEngineJNI. The public constructors create and own a native map. The
 * address-taking constructor can also wrap a map owned elsewhere, and then delete() only forgets
 * the address.
 */
package biz.smartengines.smartid.swig;

public class IntegratedFieldStateCollection {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public IntegratedFieldStateCollection(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IntegratedFieldStateCollection obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        jniSmartIdEngineJNI.delete_IntegratedFieldStateCollection(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public IntegratedFieldStateCollection() {
    this(jniSmartIdEngineJNI.new_IntegratedFieldStateCollection__SWIG_0(), true);
  }

  public IntegratedFieldStateCollection(IntegratedFieldStateCollection p) {
    // getCPtr turns a null source into address 0. p is passed as well so that it stays reachable,
    // and so cannot be finalized, while the native copy runs.
    this(jniSmartIdEngineJNI.new_IntegratedFieldStateCollection__SWIG_1(IntegratedFieldStateCollection.getCPtr(p), p), true);
  }

  public IntegratedFieldState get(String key) {
    // The returned state does not own its native object, so collecting it frees nothing in this
    // map.
    return new IntegratedFieldState(jniSmartIdEngineJNI.IntegratedFieldStateCollection_get(swigCPtr, this, key), false);
  }

  public boolean has_key(String key) {
    return jniSmartIdEngineJNI.IntegratedFieldStateCollection_has_key(swigCPtr, this, key);
  }

  public void set(String key, IntegratedFieldState val) {
    // val is passed beside its address for the same reason, and a null val sends address 0.
    jniSmartIdEngineJNI.IntegratedFieldStateCollection_set(swigCPtr, this, key, IntegratedFieldState.getCPtr(val), val);
  }

  public void del(String key) {
    jniSmartIdEngineJNI.IntegratedFieldStateCollection_del(swigCPtr, this, key);
  }

  public boolean empty() {
    return jniSmartIdEngineJNI.IntegratedFieldStateCollection_empty(swigCPtr, this);
  }

  public void clear() {
    jniSmartIdEngineJNI.IntegratedFieldStateCollection_clear(swigCPtr, this);
  }

  public long size() {
    return jniSmartIdEngineJNI.IntegratedFieldStateCollection_size(swigCPtr, this);
  }

}
