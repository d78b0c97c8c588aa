package biz.smartengines.smartid.swig;

/**
 * Java handle over a native QuadrangleCollection; swigCPtr is the native address, swigCMemOwn says whether this
 * wrapper owns it. Only handed between the collections that hold it.
 */
public class QuadrangleCollection {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public QuadrangleCollection(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(QuadrangleCollection obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
