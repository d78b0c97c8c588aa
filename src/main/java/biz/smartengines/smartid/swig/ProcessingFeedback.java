/*
 * Wraps a native feedback object through a raw handle and ownership flag. It is built empty or
 * from a quadrangle collection's handle, and uses the same once-only delete as the point wrapper.
 */
package biz.smartengines.smartid.swig;

public class ProcessingFeedback {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public ProcessingFeedback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ProcessingFeedback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        jniSmartIdEngineJNI.delete_ProcessingFeedback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ProcessingFeedback(QuadrangleCollection candidates) {
    this(jniSmartIdEngineJNI.new_ProcessingFeedback__SWIG_1(QuadrangleCollection.getCPtr(candidates), candidates), true);
  }

  public ProcessingFeedback() {
    this(jniSmartIdEngineJNI.new_ProcessingFeedback__SWIG_0(), true);
  }

  /**
   * The returned wrapper is built with ownership false, so it only borrows the native collection
   * through the handle read from this object.
   */
  public QuadrangleCollection GetQuadrangles() {
    return new QuadrangleCollection(jniSmartIdEngineJNI.ProcessingFeedback_GetQuadrangles(swigCPtr, this), false);
  }

}
