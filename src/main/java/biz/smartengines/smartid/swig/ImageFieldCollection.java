/*
 * Wraps a native map of ImageField values keyed by string, and holds it only by address. Each
 * lookup, insertion, removal and size query goes to jniSmartIdEngineJNI. Wrappers from the public
 * constructors own their native map and free it in delete(). Wrappers built with cMemoryOwn false
 * never free it.
 */
package biz.smartengines.smartid.swig;

public class ImageFieldCollection {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public ImageFieldCollection(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ImageFieldCollection obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void finalize() {
    delete();
  }

  /**
   * The ownership flag is cleared before the native free and the address is zeroed after it. A
   * second call, including the one from finalize, therefore frees nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        jniSmartIdEngineJNI.delete_ImageFieldCollection(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ImageFieldCollection() {
    this(jniSmartIdEngineJNI.new_ImageFieldCollection__SWIG_0(), true);
  }

  public ImageFieldCollection(ImageFieldCollection p) {
    this(jniSmartIdEngineJNI.new_ImageFieldCollection__SWIG_1(ImageFieldCollection.getCPtr(p), p), true);
  }

  public ImageField get(String key) {
    // The ImageField returned here does not own its native object, so deleting or collecting it
    // leaves this map's entry alone.
    return new ImageField(jniSmartIdEngineJNI.ImageFieldCollection_get(swigCPtr, this, key), false);
  }

  public boolean has_key(String key) {
    return jniSmartIdEngineJNI.ImageFieldCollection_has_key(swigCPtr, this, key);
  }

  public void set(String key, ImageField val) {
    jniSmartIdEngineJNI.ImageFieldCollection_set(swigCPtr, this, key, ImageField.getCPtr(val), val);
  }

  public void del(String key) {
    jniSmartIdEngineJNI.ImageFieldCollection_del(swigCPtr, this, key);
  }

  public boolean empty() {
    return jniSmartIdEngineJNI.ImageFieldCollection_empty(swigCPtr, this);
  }

  public void clear() {
    jniSmartIdEngineJNI.ImageFieldCollection_clear(swigCPtr, this);
  }

  public long size() {
    return jniSmartIdEngineJNI.ImageFieldCollection_size(swigCPtr, this);
  }

}
