/*
 * Moves a RecognitionInfo through an Android Parcel: writeToParcel and CREATOR.createFromParcel
 * each make a fresh IdentityCollection and delegate to the static write and read. write puts an
 * instance id and then the ten passport strings, surname first and address last. read makes an
 * empty RecognitionInfo, records it, and sets each string by reflection in that same order. An
 * instance met again in the same parcel is written as its id only, and reading that id yields the
 * object already built.
 */
package kg.onoi.smart_sdk.models

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Wraps a RecognitionInfo so it can pass through an Android Parcel; the field order in read must match
 * the order in write. A null RecognitionInfo is written as identity 0, which reads back as null.
 */
class `RecognitionInfo$$Parcelable`(@JvmField var `recognitionInfo$$0`: RecognitionInfo?) : Parcelable, ParcelWrapper<RecognitionInfo?> {
  /**
   * No file descriptors are written, so the content flags are 0.
   */
  override fun describeContents(): Int {
    return 0
  }

  /**
   * Gives the wrapped RecognitionInfo back unchanged, which may be null.
   */
  override fun getParcel(): RecognitionInfo? {
    return `recognitionInfo$$0`
  }

  /**
   * The IdentityCollection lives only for this call, so ids mean nothing outside the parcel being
   * written.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    write(`recognitionInfo$$0`, parcel, flags, IdentityCollection())
  }

  companion object {
    /**
     * Android finds the static CREATOR field by name when reading the parcel, hence the JvmField.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<`RecognitionInfo$$Parcelable`> = object : Parcelable.Creator<`RecognitionInfo$$Parcelable`> {
      // Uses its own fresh IdentityCollection, matching the fresh one writeToParcel used.
      override fun createFromParcel(parcel: Parcel): `RecognitionInfo$$Parcelable` {
        return `RecognitionInfo$$Parcelable`(read(parcel, IdentityCollection()))
      }

      // The array starts with every slot null.
      override fun newArray(size: Int): Array<`RecognitionInfo$$Parcelable`?> {
        return arrayOfNulls(size)
      }
    }

    /**
     * JvmStatic makes read and write callable from Java on the class itself.
     */
    @JvmStatic
    fun read(parcel: Parcel, collection: IdentityCollection): RecognitionInfo? {
      // The first int is the instance id: an id already read in this parcel (0 is null) returns
      // that object and no fields follow.
      val identity = parcel.readInt()
      if (collection.containsKey(identity)) {
        // A reserved id belongs to an object still being built, so meeting it again means the data
        // refers back into itself and reading stops with an exception.
        return if (collection.isReserved(identity)) {
          throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
        } else {
          collection[identity] as RecognitionInfo?
        }
      }

      val reservation = collection.reserve()
      // All ten fields default to null, so this starts as an empty RecognitionInfo that the
      // following lines fill in.
      val recognitionInfo = RecognitionInfo()
      collection.put(reservation, recognitionInfo)

      // Each readString must match a writeString in write at the same position; inserting or
      // reordering a field on one side only shifts every later value into the wrong field.
      InjectionUtil.setField(RecognitionInfo::class.java, recognitionInfo, "surname", parcel.readString())
      InjectionUtil.setField(RecognitionInfo::class.java, recognitionInfo, "name", parcel.readString())
      InjectionUtil.setField(RecognitionInfo::class.java, recognitionInfo, "patronymic", parcel.readString())
      InjectionUtil.setField(RecognitionInfo::class.java, recognitionInfo, "inn", parcel.readString())
      InjectionUtil.setField(RecognitionInfo::class.java, recognitionInfo, "passportNumber", parcel.readString())
      InjectionUtil.setField(RecognitionInfo::class.java, recognitionInfo, "dateBirth", parcel.readString())
      InjectionUtil.setField(RecognitionInfo::class.java, recognitionInfo, "dateIssue", parcel.readString())
      InjectionUtil.setField(RecognitionInfo::class.java, recognitionInfo, "dateExpiry", parcel.readString())
      InjectionUtil.setField(RecognitionInfo::class.java, recognitionInfo, "authority", parcel.readString())
      // address is read last, as it is written last; a null address written as a null string reads
      // back as null.
      InjectionUtil.setField(RecognitionInfo::class.java, recognitionInfo, "address", parcel.readString())
      // Later references carrying this id in the parcel now resolve to this object.
      collection.put(identity, recognitionInfo)
      return recognitionInfo
    }

    @JvmStatic
    fun write(recognitionInfo: RecognitionInfo?, parcel: Parcel, flags: Int, collection: IdentityCollection) {
      // getKey returns -1 when the instance has not been given an id in this collection yet.
      val finalObjId = collection.getKey(recognitionInfo)
      if (finalObjId != -1) {
        // Only the id is written, so read finds an object it already built and reads no fields for
        // it.
        parcel.writeInt(finalObjId)
        return
      } else {
        // The new id from put is written ahead of the fields, where read expects it first.
        val identity = collection.put(recognitionInfo)
        parcel.writeInt(identity)
      }

      // The fields are read by reflection as Strings in the fixed order surname, name, patronymic,
      // inn, passportNumber, dateBirth, dateIssue, dateExpiry, authority, address.
      parcel.writeString(InjectionUtil.getField(String::class.java, RecognitionInfo::class.java, recognitionInfo, "surname"))
      parcel.writeString(InjectionUtil.getField(String::class.java, RecognitionInfo::class.java, recognitionInfo, "name"))
      parcel.writeString(InjectionUtil.getField(String::class.java, RecognitionInfo::class.java, recognitionInfo, "patronymic"))
      parcel.writeString(InjectionUtil.getField(String::class.java, RecognitionInfo::class.java, recognitionInfo, "inn"))
      parcel.writeString(InjectionUtil.getField(String::class.java, RecognitionInfo::class.java, recognitionInfo, "passportNumber"))
      parcel.writeString(InjectionUtil.getField(String::class.java, RecognitionInfo::class.java, recognitionInfo, "dateBirth"))
      parcel.writeString(InjectionUtil.getField(String::class.java, RecognitionInfo::class.java, recognitionInfo, "dateIssue"))
      parcel.writeString(InjectionUtil.getField(String::class.java, RecognitionInfo::class.java, recognitionInfo, "dateExpiry"))
      parcel.writeString(InjectionUtil.getField(String::class.java, RecognitionInfo::class.java, recognitionInfo, "authority"))
      parcel.writeString(InjectionUtil.getField(String::class.java, RecognitionInfo::class.java, recognitionInfo, "address"))
    }
  }
}
