/*
 * SWIG wrapper for a native string-keyed collection of forensic fields, using the same
 * pointer-and-ownership scheme as ForensicField: memory it allocates is owned and freed once,
 * through delete() or finalization. Every method forwards the stored pointer to the JNI layer.
 */
package biz.smartengines.smartid.swig;

public class ForensicFieldCollection {
  public transient boolean swigCMemOwn;
  public transient long swigCPtr;

  public ForensicFieldCollection(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  public static long getCPtr(ForensicFieldCollection forensicFieldCollection) {
    if (forensicFieldCollection == null) {
      return 0;
    }
    return forensicFieldCollection.swigCPtr;
  }

  public void clear() {
    jniSmartIdEngineJNI.ForensicFieldCollection_clear(this.swigCPtr, this);
  }

  public void del(String key) {
    jniSmartIdEngineJNI.ForensicFieldCollection_del(this.swigCPtr, this, key);
  }

  /**
   * Clears ownership before freeing and zeroes the pointer, so repeated calls and a later finalize
   * do nothing.
   */
  public synchronized void delete() {
    if (this.swigCPtr != 0) {
      if (this.swigCMemOwn) {
        this.swigCMemOwn = false;
        jniSmartIdEngineJNI.delete_ForensicFieldCollection(this.swigCPtr);
      }
      this.swigCPtr = 0;
    }
  }

  public boolean empty() {
    return jniSmartIdEngineJNI.ForensicFieldCollection_empty(this.swigCPtr, this);
  }

  @Override
  public void finalize() {
    delete();
  }

  /**
   * The returned field wrapper is created with ownership false, so deleting it does not free the
   * native entry.
   */
  public ForensicField get(String key) {
    return new ForensicField(jniSmartIdEngineJNI.ForensicFieldCollection_get(this.swigCPtr, this, key), false);
  }

  public boolean has_key(String key) {
    return jniSmartIdEngineJNI.ForensicFieldCollection_has_key(this.swigCPtr, this, key);
  }

  public void set(String key, ForensicField forensicField) {
    // A null field is passed as pointer 0, along with the Java object itself.
    jniSmartIdEngineJNI.ForensicFieldCollection_set(this.swigCPtr, this, key, ForensicField.getCPtr(forensicField), forensicField);
  }

  public long size() {
    return jniSmartIdEngineJNI.ForensicFieldCollection_size(this.swigCPtr, this);
  }

  public ForensicFieldCollection(ForensicFieldCollection forensicFieldCollection) {
    // Copy constructor: the native side builds a new collection from the given one, and this
    // wrapper owns the copy; a null argument passes pointer 0.
    this(jniSmartIdEngineJNI.new_ForensicFieldCollection__SWIG_1(getCPtr(forensicFieldCollection), forensicFieldCollection), true);
  }

  public ForensicFieldCollection() {
    this(jniSmartIdEngineJNI.new_ForensicFieldCollection__SWIG_0(), true);
  }
}
