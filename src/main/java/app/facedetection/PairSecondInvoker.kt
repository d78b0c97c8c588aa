/*
 * Function object that calls the pair's second element when invoked and ignores its first.
 */
package app.facedetection

class PairSecondInvoker(private val pair: Pair<Any, Function0<Unit>>) : () -> Unit by { pair.second() }
