/*
 * Wraps a handle to a string-keyed map whose values are StringVector objects, and routes each
 * lookup or update through jniSmartIdEngineJNI with the handle and this object. Ownership and
 * release work as in the vector wrappers: swigCMemOwn decides whether delete() frees the peer,
 * delete() zeroes swigCPtr, and finalize() calls delete(). Values read by key are non-owning
 * views.
 */
package biz.smartengines.smartid.swig;

public class StringVectorCollection {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  /**
   * Takes over a handle; with cMemoryOwn false, delete() leaves the peer alone.
   */
  public StringVectorCollection(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StringVectorCollection obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    // A zero handle means already released, or never owned, so nothing is passed on.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        jniSmartIdEngineJNI.delete_StringVectorCollection(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringVectorCollection() {
    this(jniSmartIdEngineJNI.new_StringVectorCollection__SWIG_0(), true);
  }

  public StringVectorCollection(StringVectorCollection other) {
    // Copies another collection into a new owned peer; a null argument reaches the constructor
    // call as handle 0.
    this(jniSmartIdEngineJNI.new_StringVectorCollection__SWIG_1(biz.smartengines.smartid.swig.StringVectorCollection.getCPtr(other), other), true);
  }

  public boolean has_key(String key) {
    return jniSmartIdEngineJNI.StringVectorCollection_has_key(swigCPtr, this, key);
  }

  public long size() {
    return jniSmartIdEngineJNI.StringVectorCollection_size(swigCPtr, this);
  }

  public StringVector get(String key) {
    // The returned wrapper does not own its value, so deleting it leaves the entry in place.
    return new StringVector(jniSmartIdEngineJNI.StringVectorCollection_get(swigCPtr, this, key), false);
  }

  public boolean empty() {
    return jniSmartIdEngineJNI.StringVectorCollection_empty(swigCPtr, this);
  }

  public void set(String key, StringVector value) {
    // The value is passed as its handle plus the wrapper itself; a null value becomes handle 0.
    jniSmartIdEngineJNI.StringVectorCollection_set(swigCPtr, this, key, biz.smartengines.smartid.swig.StringVector.getCPtr(value), value);
  }

  public void del(String key) {
    jniSmartIdEngineJNI.StringVectorCollection_del(swigCPtr, this, key);
  }

  public void clear() {
    jniSmartIdEngineJNI.StringVectorCollection_clear(swigCPtr, this);
  }

}
