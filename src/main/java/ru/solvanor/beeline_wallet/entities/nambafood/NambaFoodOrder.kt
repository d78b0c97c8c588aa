/*
 * Cart for one category. plus and minus keep one counted entry per item id, and total sums count
 * times price over all entries.
 */
package ru.solvanor.beeline_wallet.entities.nambafood

import java.io.Serializable

class NambaFoodOrder (
    val category_id: Long
) : Serializable {
    var name: String = ""
    var address: String = ""
    var phone: String = ""
    var additionalInfo: String = ""

    val orderItems: MutableList<NambaFoodOrderItem> = ArrayList()

    fun getItem(dish: NambaFoodItem): NambaFoodOrderItem? {
        // Matches by id, so separate instances of the same item share one entry; returns null when
        // no entry matches.
        for (e in orderItems) if (e.item.id == dish.id) return e
        return null
    }

    fun itemsList(): List<NambaFoodItem> {
        val list = ArrayList<NambaFoodItem>()
        for (i in orderItems) list.add(i.item)
        return list
    }

    operator fun minus(dish: NambaFoodItem) {
        for (e in orderItems) {
            if (e.item.id == dish.id) {
                e.count--
                if (e.count == 0) orderItems.remove(e)
                // The break is needed because removing an entry inside the for-each loop would
                // make the next iteration throw ConcurrentModificationException.
                break
            }
        }
    }

    operator fun plus(item: NambaFoodItem) {
        for (e in orderItems) {
            if (e.item.id == item.id) {
                e.count++
                return
            }
        }
        orderItems.add(NambaFoodOrderItem(item, 1))
    }

    fun total(): Int {
        var total = 0f
        for (e in orderItems) total += (e.count * e.item.price)
        // Truncates the float sum: for example, 2 × 49.5 + 10.25 = 109.25 becomes 109.
        return total.toInt()
    }
}
