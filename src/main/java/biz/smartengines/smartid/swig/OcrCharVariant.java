package biz.smartengines.smartid.swig;

/**
 * Java handle over a native OcrCharVariant; swigCPtr is the native address, swigCMemOwn says whether this
 * wrapper owns it. Only handed between the collections that hold it.
 */
public class OcrCharVariant {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public OcrCharVariant(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(OcrCharVariant obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
