/*
 * Builds signed JWT strings that carry Namba Food order data inside a "request" claim.
 * calculationToken and orderToken each put order fields into a map, use makeItemsList for the
 * per-product entries, and pass the map to generateJws. generateJws adds fixed header, issuer,
 * audience and type claims and signs with the HMAC key from getKey. orderToken also takes a
 * NambaFoodCalculation and sends its total as product_sum.
 */
package ru.solvanor.beeline_wallet.plugins.nambafood

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.io.Decoders
import io.jsonwebtoken.security.Keys
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodOrder
import ru.solvanor.beeline_wallet.entities.nambafood.responses.NambaFoodCalculation
import javax.crypto.SecretKey

object NambafoodJWTGenerator {

    /**
     * The given map becomes the "request" claim. Passing null for exp and iat makes jjwt leave
     * those claims out, so the token carries no expiry or issue time.
     */
    private fun generateJws(data: Map<String, Any?>) =
        Jwts.builder()
            .setHeaderParam("typ", "JWT")
            .setIssuer("NAMBAFOOD_ISSUER_ID_PLACEHOLDER")
            .setAudience("nambafood.kg")
            .claim("typ", "nambafood.kg/api/v1/online_payment")
            .claim("exp", null)
            .claim("iat", null)
            .claim("request", data)
            .signWith(getKey())
            .compact()

    /**
     * Builds a fresh key from the Base64 constant on every call. hmacShaKeyFor throws
     * WeakKeyException for keys under 256 bits, and signWith picks the HMAC-SHA variant from the
     * key length.
     */
    private fun getKey(): SecretKey =
        Keys.hmacShaKeyFor(
            Decoders.BASE64.decode(
                "TkFNQkFGT09EX1NJR05JTkdfS0VZX0JBU0U2NF9QTEFDRUhPTERFUg=="
            )
        )

    /**
     * Makes one string-valued map per order item and repeats the order's category_id in each
     * entry; an order with no items yields an empty products list.
     */
    private fun makeItemsList(order: NambaFoodOrder): MutableList<Any> {
        val items = mutableListOf<Any>()
        for (i in order.orderItems) {
            items.add(
                mapOf(
                    Pair("category_id", order.category_id.toString()),
                    Pair("product_id", i.item.id.toString()),
                    Pair("quantity", i.count.toString()),
                )
            )
        }
        return items
    }

    /**
     * Sends only the category and products; generateJws returns a non-null String despite the
     * nullable return type.
     */
    fun calculationToken(order: NambaFoodOrder): String? = generateJws(
        mapOf(
            Pair("category_id", order.category_id.toString()),
            Pair("products", makeItemsList(order))
        )
    )

    /**
     * Contact fields go into the map unconverted, while category, sum and item values are sent as
     * strings.
     */
    fun orderToken(order: NambaFoodOrder, calculation: NambaFoodCalculation) = generateJws(
        mapOf(
            Pair("category_id", order.category_id.toString()),
            Pair("name", order.name),
            Pair("address", order.address),
            Pair("phone", order.phone),
            Pair("additional_info", order.additionalInfo),
            Pair("product_sum", calculation.total.toString()),
            Pair("products", makeItemsList(order))
        )
    )

}
