/*
 * Holds the fixed background list and shares it as LiveData with the saved and previewed choices.
 * On construction it posts the list, then reads the stored name through CacheHelper, replaces it
 * with the holiday background when needed, and posts the result as both saved and previewed.
 * onPreviewChange moves only the preview, and saveSelectedBg stores the name and updates savedBg.
 * Every update uses postValue, so observers get values later on the main thread.
 */
package ru.solvanor.beeline_wallet.features.settings.bg

import android.content.Context

import androidx.lifecycle.MutableLiveData

import java.util.Calendar

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.BackgroundImage
import ru.solvanor.beeline_wallet.entities.CacheHelper

class MainPageBackgroundRepo(context: Context) {

    /**
     * savedBg is the stored choice; previewedBg is the one shown in the preview but not yet saved.
     */
    val savedBg = MutableLiveData<BackgroundImage>()
    val previewedBg = MutableLiveData<BackgroundImage>()
    val backgrounds = MutableLiveData<List<BackgroundImage>>()

    /**
     * The names are the keys CacheHelper stores; reloadSavedBg maps a stored name back to its
     * entry here.
     */
    private val mBackgrounds = listOf(
        BackgroundImage("default", R.drawable.bg_image, R.drawable.bg_image),
        BackgroundImage("bg_grey", R.drawable.new_bg_grey, R.drawable.new_bg_grey),
        BackgroundImage("balance_balls", R.drawable.new_bg_balance_balls, R.drawable.new_bg_balance_balls),
        BackgroundImage("christmas_bg", R.drawable.new_bg_newyear, R.drawable.new_bg_newyear),
        BackgroundImage("swamp_beauty", R.drawable.new_bg_swamp_beauty, R.drawable.new_bg_swamp_beauty),
        BackgroundImage("miami_palms", R.drawable.new_bg_miami_palms, R.drawable.new_bg_miami_palms),
        BackgroundImage("fern_in_the_dark", R.drawable.new_bg_fern_in_the_dark, R.drawable.new_bg_fern_in_the_dark),
        BackgroundImage("green_forest", R.drawable.new_bg_green_forest, R.drawable.new_bg_green_forest),
        BackgroundImage("light_lines", R.drawable.new_bg_light_lines, R.drawable.new_bg_light_lines),
        BackgroundImage("lonely_orchid", R.drawable.new_bg_lonely_orchid, R.drawable.new_bg_lonely_orchid),
        BackgroundImage("lost_star", R.drawable.new_bg_lost_star, R.drawable.new_bg_lost_star),
        BackgroundImage("palms", R.drawable.new_bg_palms, R.drawable.new_bg_palms),
        BackgroundImage("sky_dust", R.drawable.new_bg_sky_dust, R.drawable.new_bg_sky_dust)
    )

    // The christmas background is forced from December 15 to January 14 unless the user disabled it
    private fun needToShowChristmasBg(context: Context): Boolean {
        // Calendar.MONTH is zero-based, but comparing it to the DECEMBER and JANUARY constants
        // makes that harmless: for January 14 it returns true, and for January 15 it returns
        // false.
        val calMonth = Calendar.getInstance().get(Calendar.MONTH)
        val calDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        val isDisabled = CacheHelper.isChristmasBgDisabled(context)
        return (calMonth == Calendar.DECEMBER && calDay>=15 || calMonth == Calendar.JANUARY && calDay < 15) &&
                !isDisabled
    }

    init {
        backgrounds.postValue(mBackgrounds)
    }

    /**
     * Initializers run in order of declaration, so mBackgrounds is already filled and the list
     * already posted when this call runs.
     */
    val bgFromCache: BackgroundImage = reloadSavedBg(context)

    fun onPreviewChange(item: BackgroundImage) {
        previewedBg.postValue(item)
    }

    fun reloadSavedBg(context: Context) : BackgroundImage {
        val savedBgName = CacheHelper.getSavedBg(context)
        // first throws NoSuchElementException if no entry has the stored name.
        var image = mBackgrounds.first { it.name == savedBgName }
        // The holiday override only changes what is posted and returned; the stored name stays the
        // same.
        if (needToShowChristmasBg(context))
            image = mBackgrounds.first { it.name == "christmas_bg" }
        savedBg.postValue(image)
        // The preview starts on the background currently in effect.
        previewedBg.postValue(image)
        return image
    }

    fun saveSelectedBg(context: Context, bg: BackgroundImage) {
        // Only the name is stored, and the next reloadSavedBg looks it up in mBackgrounds.
        CacheHelper.saveBg(context, bg.name)
        savedBg.postValue(bg)
    }

}
