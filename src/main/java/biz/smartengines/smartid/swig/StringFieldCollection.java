/*
 * Wraps a native map from string keys to StringField values through JNI, using the same
 * handle-and-ownership scheme as the other collection wrappers. Values read with get come back as
 * non-owning wrappers. set passes the field's own handle together with the field object.
 */
package biz.smartengines.smartid.swig;

public class StringFieldCollection {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public StringFieldCollection(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StringFieldCollection obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void finalize() {
    delete();
  }

  /**
   * Idempotent: the handle is zeroed once released, and only an owning wrapper calls the native
   * delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        jniSmartIdEngineJNI.delete_StringFieldCollection(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringFieldCollection() {
    this(jniSmartIdEngineJNI.new_StringFieldCollection__SWIG_0(), true);
  }

  public StringFieldCollection(StringFieldCollection other) {
    this(jniSmartIdEngineJNI.new_StringFieldCollection__SWIG_1(StringFieldCollection.getCPtr(other), other), true);
  }

  public StringField get(String key) {
    // The wrapper is built with ownership false, so deleting it leaves the native field in place.
    return new StringField(jniSmartIdEngineJNI.StringFieldCollection_get(swigCPtr, this, key), false);
  }

  public void set(String key, StringField x) {
    // A null x yields a zero handle from getCPtr, which is forwarded as is.
    jniSmartIdEngineJNI.StringFieldCollection_set(swigCPtr, this, key, StringField.getCPtr(x), x);
  }

  public void del(String key) {
    jniSmartIdEngineJNI.StringFieldCollection_del(swigCPtr, this, key);
  }

  public boolean has_key(String key) {
    return jniSmartIdEngineJNI.StringFieldCollection_has_key(swigCPtr, this, key);
  }

  public long size() {
    return jniSmartIdEngineJNI.StringFieldCollection_size(swigCPtr, this);
  }

  public boolean empty() {
    return jniSmartIdEngineJNI.StringFieldCollection_empty(swigCPtr, this);
  }

  public void clear() {
    jniSmartIdEngineJNI.StringFieldCollection_clear(swigCPtr, this);
  }

}
