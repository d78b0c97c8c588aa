/*
 * Keeps route sheets in the cache through CacheHelper and publishes the current list through the
 * routes LiveData. loadRoutes fills the private _routes snapshot. save reloads that snapshot
 * before changing it, but delete edits whatever _routes already holds, so loadRoutes should run
 * before the first delete.
 */
package ru.solvanor.beeline_wallet.features.routesheet

import android.content.Context
import androidx.lifecycle.MutableLiveData
import java.util.Date
import kotlin.random.Random
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.RouteSheet
import ru.solvanor.beeline_wallet.utils.DateUtil

class RouteSheetsRepo {
    /**
     * Observers receive each list through postValue, so updates can come from any thread and reach
     * observers on the main thread.
     */
    val routes = MutableLiveData<List<RouteSheet>>()
    private var _routes = listOf<RouteSheet>()

    fun save(context: Context, routeInstance: RouteSheet) {
        loadRoutes(context)

        val updatedRouteSheets = mutableListOf<RouteSheet>()
        updatedRouteSheets.addAll(_routes)

        // A new sheet gets a random id. An existing sheet replaces every entry with the same id.
        // Either way the sheet goes to index 0, so the latest save is listed first.
        if (routeInstance.isNew()) {
            routeInstance.id = Random.nextInt()

            updatedRouteSheets.add(0, routeInstance)
        } else {
            updatedRouteSheets.removeAll { it.id == routeInstance.id }
            updatedRouteSheets.add(0, routeInstance)
        }

        CacheHelper.saveRouteSheets(context, updatedRouteSheets)
    }

    fun loadRoutes(context: Context) {
        _routes = CacheHelper.getRouteSheets(context)

        // Empty dates are set to today's formatted date only in memory. The cache keeps them empty
        // until a later save writes the list back.
        _routes.filter { it.date.isEmpty() }.forEach { it.date = DateUtil.formatDate(Date()) }

        routes.postValue(_routes)
    }

    fun delete(context: Context, route: RouteSheet) {
        val updatedRouteSheets = _routes.toMutableList()

        updatedRouteSheets.removeAll { it.id == route.id }

        CacheHelper.saveRouteSheets(context, updatedRouteSheets)
        _routes = updatedRouteSheets
        routes.postValue(updatedRouteSheets)
    }
}
