/*
 * SWIG wrapper that holds a native forensic field's raw pointer and an ownership flag, and
 * forwards every getter to the JNI layer with that pointer. Constructors that allocate a native
 * object take ownership, and delete() frees the native object at most once, whether it is called
 * directly or from finalize.
 */
package biz.smartengines.smartid.swig;

public class ForensicField {
  /**
   * When true, delete() frees the native object; wrappers built with false are borrowed views.
   */
  public transient boolean swigCMemOwn;
  /**
   * Native address, set to 0 once delete() runs.
   */
  public transient long swigCPtr;

  public ForensicField(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  /**
   * A null wrapper maps to pointer 0 for native calls.
   */
  public static long getCPtr(ForensicField forensicField) {
    if (forensicField == null) {
      return 0;
    }
    return forensicField.swigCPtr;
  }

  public String GetAttribute(String attributeName) {
    return jniSmartIdEngineJNI.ForensicField_GetAttribute(this.swigCPtr, this, attributeName);
  }

  public StringVector GetAttributeNames() {
    // The vector wrapper is created with ownership true, unlike GetAttributes, whose collection
    // wrapper is created with ownership false.
    return new StringVector(jniSmartIdEngineJNI.ForensicField_GetAttributeNames(this.swigCPtr, this), true);
  }

  public StringCollection GetAttributes() {
    return new StringCollection(jniSmartIdEngineJNI.ForensicField_GetAttributes(this.swigCPtr, this), false);
  }

  public double GetConfidence() {
    return jniSmartIdEngineJNI.ForensicField_GetConfidence(this.swigCPtr, this);
  }

  public String GetName() {
    return jniSmartIdEngineJNI.ForensicField_GetName(this.swigCPtr, this);
  }

  public String GetValue() {
    return jniSmartIdEngineJNI.ForensicField_GetValue(this.swigCPtr, this);
  }

  public boolean HasAttribute(String attributeName) {
    return jniSmartIdEngineJNI.ForensicField_HasAttribute(this.swigCPtr, this, attributeName);
  }

  public boolean IsAccepted() {
    return jniSmartIdEngineJNI.ForensicField_IsAccepted(this.swigCPtr, this);
  }

  /**
   * Ownership is cleared before the native free and the pointer is zeroed afterwards, so a second
   * call, or finalize after an explicit delete, does nothing; synchronized stops two threads
   * freeing together.
   */
  public synchronized void delete() {
    if (this.swigCPtr != 0) {
      if (this.swigCMemOwn) {
        this.swigCMemOwn = false;
        jniSmartIdEngineJNI.delete_ForensicField(this.swigCPtr);
      }
      this.swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public ForensicField(String name, String value, boolean isAccepted, double confidence, StringCollection attributes) {
    // The attributes collection is passed as both its pointer and its Java object, and the new
    // native field is owned by this wrapper.
    this(jniSmartIdEngineJNI.new_ForensicField__SWIG_1(name, value, isAccepted, confidence, StringCollection.getCPtr(attributes), attributes), true);
  }

  public ForensicField(String name, String value, boolean isAccepted, double confidence) {
    this(jniSmartIdEngineJNI.new_ForensicField__SWIG_2(name, value, isAccepted, confidence), true);
  }

  public ForensicField() {
    this(jniSmartIdEngineJNI.new_ForensicField__SWIG_0(), true);
  }
}
