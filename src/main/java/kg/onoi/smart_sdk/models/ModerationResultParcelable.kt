/*
 * Moves a ModerationResult through an Android Parcel by hand: writeToParcel and
 * CREATOR.createFromParcel each start a fresh IdentityCollection and hand off to the static write
 * and read. write gives an instance an id the first time it sees it and, after that id, writes the
 * comment string and five booleans as ints. read builds an empty ModerationResult and sets its
 * fields by reflection in the same order. A second reference to one instance is written as its id
 * alone, so reading brings back a single shared object.
 */
package kg.onoi.smart_sdk.models

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Wraps a ModerationResult so it can pass through an Android Parcel; the field order in read must match
 * the order in write. A null ModerationResult is written as identity 0, which reads back as null.
 */
class `ModerationResult$$Parcelable`(@JvmField var `moderationResult$$0`: ModerationResult?) : Parcelable, ParcelWrapper<ModerationResult?> {
  /**
   * Nothing such as a file descriptor is written, so there are no content flags to report.
   */
  override fun describeContents(): Int {
    return 0
  }

  /**
   * Returns the wrapped instance as it stands, null included.
   */
  override fun getParcel(): ModerationResult? {
    return `moderationResult$$0`
  }

  /**
   * A new IdentityCollection per call means ids are only shared within this one parcel.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    write(`moderationResult$$0`, parcel, flags, IdentityCollection())
  }

  companion object {
    /**
     * Android looks up the static CREATOR field by name when unparcelling, which is why it is
     * exposed as a JvmField.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<`ModerationResult$$Parcelable`> = object : Parcelable.Creator<`ModerationResult$$Parcelable`> {
      override fun createFromParcel(parcel: Parcel): `ModerationResult$$Parcelable` {
        return `ModerationResult$$Parcelable`(read(parcel, IdentityCollection()))
      }

      // Slots start null and are filled as wrappers are read.
      override fun newArray(size: Int): Array<`ModerationResult$$Parcelable`?> {
        return arrayOfNulls(size)
      }
    }

    /**
     * JvmStatic lets Java code call read and write on the class itself, not through Companion.
     */
    @JvmStatic
    fun read(parcel: Parcel, collection: IdentityCollection): ModerationResult? {
      // The first int is the instance id: an id already read in this parcel (0 is null) returns
      // that object and no fields follow.
      val identity = parcel.readInt()
      if (collection.containsKey(identity)) {
        // An id that is still reserved has no finished object behind it, so a reference to it
        // can't be resolved.
        return if (collection.isReserved(identity)) {
          throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
        } else {
          collection[identity] as ModerationResult?
        }
      }

      val reservation = collection.reserve()
      // The no-argument call works because every constructor parameter has a default: null comment
      // and all flags false, each then overwritten.
      val moderationResult = ModerationResult()
      collection.put(reservation, moderationResult)

      // The fields are vals, so they are set by reflection; the order is comment, userPhoto,
      // passportFront, passportBack, userPhotoWithPassport, userData, as write puts them.
      InjectionUtil.setField(ModerationResult::class.java, moderationResult, "comment", parcel.readString())
      // Only 1 counts as true; write stores true as 1 and false as 0, so a flag written true reads
      // back true.
      InjectionUtil.setField(ModerationResult::class.java, moderationResult, "userPhoto", parcel.readInt() == 1)
      InjectionUtil.setField(ModerationResult::class.java, moderationResult, "passportFront", parcel.readInt() == 1)
      InjectionUtil.setField(ModerationResult::class.java, moderationResult, "passportBack", parcel.readInt() == 1)
      InjectionUtil.setField(ModerationResult::class.java, moderationResult, "userPhotoWithPassport", parcel.readInt() == 1)
      InjectionUtil.setField(ModerationResult::class.java, moderationResult, "userData", parcel.readInt() == 1)
      // Storing the object under the parcel's id lets later references to that id return this same
      // object.
      collection.put(identity, moderationResult)
      return moderationResult
    }

    @JvmStatic
    fun write(moderationResult: ModerationResult?, parcel: Parcel, flags: Int, collection: IdentityCollection) {
      // -1 means this instance has not yet been written in this parcel.
      val finalObjId = collection.getKey(moderationResult)
      if (finalObjId != -1) {
        // Only the id goes out; read finds it in its collection and reuses the object, so no
        // fields follow.
        parcel.writeInt(finalObjId)
        return
      } else {
        // put hands the instance the next free id, which is written ahead of its fields.
        val identity = collection.put(moderationResult)
        parcel.writeInt(identity)
      }

      parcel.writeString(InjectionUtil.getField(String::class.java, ModerationResult::class.java, moderationResult, "comment"))
      // javaPrimitiveType is needed because the flag fields are primitive booleans; for example
      // userPhoto true goes out as 1.
      parcel.writeInt(if (InjectionUtil.getField(Boolean::class.javaPrimitiveType, ModerationResult::class.java, moderationResult, "userPhoto")) 1 else 0)
      parcel.writeInt(if (InjectionUtil.getField(Boolean::class.javaPrimitiveType, ModerationResult::class.java, moderationResult, "passportFront")) 1 else 0)
      parcel.writeInt(if (InjectionUtil.getField(Boolean::class.javaPrimitiveType, ModerationResult::class.java, moderationResult, "passportBack")) 1 else 0)
      parcel.writeInt(if (InjectionUtil.getField(Boolean::class.javaPrimitiveType, ModerationResult::class.java, moderationResult, "userPhotoWithPassport")) 1 else 0)
      parcel.writeInt(if (InjectionUtil.getField(Boolean::class.javaPrimitiveType, ModerationResult::class.java, moderationResult, "userData")) 1 else 0)
    }
  }
}
