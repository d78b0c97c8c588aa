/*
 * Wraps a Moderation as an Android Parcelable and writes it field by field. write gives each
 * instance an integer identity in an IdentityCollection and, for an instance already written,
 * emits only that integer. read mirrors this and returns the cached instance for a known identity.
 * Fields go in the order moderationResult, userData, status, and read and write must keep that
 * order in step. Fields are read and set through InjectionUtil rather than by direct property
 * access.
 */
package kg.onoi.smart_sdk.models

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `Moderation$$Parcelable`(@JvmField var `moderation$$0`: Moderation) : Parcelable, ParcelWrapper<Moderation> {
  override fun describeContents(): Int {
    return 0
  }

  override fun getParcel(): Moderation {
    return `moderation$$0`
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // A fresh IdentityCollection for each top-level write keeps identities scoped to this one
    // parcel.
    write(`moderation$$0`, parcel, flags, IdentityCollection())
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<`Moderation$$Parcelable`> = object : Parcelable.Creator<`Moderation$$Parcelable`> {
      override fun createFromParcel(parcel: Parcel): `Moderation$$Parcelable` {
        return `Moderation$$Parcelable`(read(parcel, IdentityCollection()))
      }

      override fun newArray(size: Int): Array<`Moderation$$Parcelable`?> {
        return arrayOfNulls(size)
      }
    }

    @JvmStatic
    fun read(parcel: Parcel, collection: IdentityCollection): Moderation {
      val identity = parcel.readInt()
      // A known identity points to an instance read earlier in this parcel. A reserved one means
      // that instance is still being built, so returning it would loop.
      if (collection.containsKey(identity)) {
        return if (collection.isReserved(identity)) {
          throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
        } else {
          collection[identity] as Moderation
        }
      }

      // The new instance is registered under a reserved key before its nested fields are read.
      val reservation = collection.reserve()
      val moderation = Moderation()
      collection.put(reservation, moderation)

      // Read or assign field: moderationResult
      InjectionUtil.setField(Moderation::class.java, moderation, "moderationResult", `ModerationResult$$Parcelable`.read(parcel, collection))
      // Read or assign field: userData
      InjectionUtil.setField(Moderation::class.java, moderation, "userData", `RecognitionInfo$$Parcelable`.read(parcel, collection))
      // Read or assign field: status
      val status = parcel.readString()
      // Status travels as its enum constant name, and a null string gives a null status.
      val statusCount = if (status == null) null else ModerationStatus.valueOf(status)
      InjectionUtil.setField(Moderation::class.java, moderation, "status", statusCount)
      // Registers the finished object under the parcel's identity, so later back-references
      // resolve to it.
      collection.put(identity, moderation)
      return moderation
    }

    @JvmStatic
    fun write(moderation: Moderation, parcel: Parcel, flags: Int, collection: IdentityCollection) {
      // getKey gives -1 for an instance not yet written. Otherwise only its identity is written
      // and the fields are skipped.
      val finalObjId = collection.getKey(moderation)
      if (finalObjId != -1) {
        parcel.writeInt(finalObjId)
        return
      } else {
        val identity = collection.put(moderation)
        parcel.writeInt(identity)
      }

      // Write field: moderationResult
      `ModerationResult$$Parcelable`.write(InjectionUtil.getField(ModerationResult::class.java, Moderation::class.java, moderation, "moderationResult"), parcel, flags, collection)
      // Write field: userData
      `RecognitionInfo$$Parcelable`.write(InjectionUtil.getField(RecognitionInfo::class.java, Moderation::class.java, moderation, "userData"), parcel, flags, collection)
      // Write field: status
      parcel.writeString(InjectionUtil.getField(ModerationStatus::class.java, Moderation::class.java, moderation, "status")?.name)
    }
  }
}
