/*
 * One release entry; Gson fills forceUpdate from the JSON key force_update.
 */
package ru.solvanor.beeline_wallet.entities;

import com.google.gson.annotations.SerializedName;

public class AppVersion {
    public long id;
    public String version;

    @SerializedName(value = "force_update")
    public boolean forceUpdate;

}
