/*
 * Wraps a native string-to-string map through JNI, and each operation forwards the held handle and
 * this object to jniSmartIdEngineJNI. Both public constructors create an owned native map, which
 * delete() or finalization frees. The (pointer, flag) constructor adopts an existing map with
 * whatever ownership it is given.
 */
package biz.smartengines.smartid.swig;

public class StringCollection {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public StringCollection(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StringCollection obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void finalize() {
    delete();
  }

  /**
   * Clears the ownership flag before the native delete, so a second call or a later finalize
   * cannot free the same map twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        jniSmartIdEngineJNI.delete_StringCollection(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringCollection() {
    this(jniSmartIdEngineJNI.new_StringCollection__SWIG_0(), true);
  }

  public StringCollection(StringCollection other) {
    // A null other gives a zero handle through getCPtr, and that handle is passed on unchanged.
    this(jniSmartIdEngineJNI.new_StringCollection__SWIG_1(StringCollection.getCPtr(other), other), true);
  }

  public String get(String key) {
    return jniSmartIdEngineJNI.StringCollection_get(swigCPtr, this, key);
  }

  public void set(String key, String x) {
    jniSmartIdEngineJNI.StringCollection_set(swigCPtr, this, key, x);
  }

  public void del(String key) {
    jniSmartIdEngineJNI.StringCollection_del(swigCPtr, this, key);
  }

  public boolean has_key(String key) {
    return jniSmartIdEngineJNI.StringCollection_has_key(swigCPtr, this, key);
  }

  public long size() {
    return jniSmartIdEngineJNI.StringCollection_size(swigCPtr, this);
  }

  public boolean empty() {
    return jniSmartIdEngineJNI.StringCollection_empty(swigCPtr, this);
  }

  public void clear() {
    jniSmartIdEngineJNI.StringCollection_clear(swigCPtr, this);
  }

}
