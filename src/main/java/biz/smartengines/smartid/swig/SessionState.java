/*
 * Wraps a native session-state object behind a JNI handle: swigCPtr holds its address, and
 * swigCMemOwn says whether this wrapper must free it. Every query passes the handle to
 * jniSmartIdEngineJNI. The counting constructor also registers this object as a director, so
 * native code can call back into it. The ownership methods move the duty of freeing between the
 * Java and native sides.
 */
package biz.smartengines.smartid.swig;

public class SessionState {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public SessionState(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(SessionState obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void finalize() {
    delete();
  }

  /**
   * Synchronized and repeatable: the first call zeroes the handle, so later calls, including the
   * one from finalize, do nothing, and the native object is freed only when owned.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        jniSmartIdEngineJNI.delete_SessionState(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SessionState(int countries_number) {
    this(jniSmartIdEngineJNI.new_SessionState(countries_number), true);
    // Connecting right after the owned object is created ties native callbacks to this Java
    // instance.
    jniSmartIdEngineJNI.SessionState_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public int GetSnapshotsProcessed() {
    return jniSmartIdEngineJNI.SessionState_GetSnapshotsProcessed(swigCPtr, this);
  }

  public IntegratedFieldState GetStringFieldState(String name) {
    // Built with ownership false, so deleting the returned wrapper never frees the native field
    // state.
    return new IntegratedFieldState(jniSmartIdEngineJNI.SessionState_GetStringFieldState(swigCPtr, this, name), false);
  }

  public StringVector GetIntegratedFieldStateNames() {
    return new StringVector(jniSmartIdEngineJNI.SessionState_GetIntegratedFieldStateNames(swigCPtr, this), true);
  }

  public boolean HasIntegratedFieldState(String name) {
    return jniSmartIdEngineJNI.SessionState_HasIntegratedFieldState(swigCPtr, this, name);
  }

  public void SetIntegratedFieldStates(IntegratedFieldStateCollection states) {
    jniSmartIdEngineJNI.SessionState_SetIntegratedFieldStates(swigCPtr, this, IntegratedFieldStateCollection.getCPtr(states), states);
  }

  public void swigDirectorDisconnect() {
    // Clearing ownership first makes delete() only zero the handle without freeing native memory.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    jniSmartIdEngineJNI.SessionState_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    jniSmartIdEngineJNI.SessionState_change_ownership(this, swigCPtr, true);
  }

}
