/*
 * Wraps a lambda as a function object that forwards each call to it.
 */
package app.auth.phone

class FunctionWrapper(private val function: () -> Unit) : () -> Unit {
	override fun invoke() = function.invoke()
}
