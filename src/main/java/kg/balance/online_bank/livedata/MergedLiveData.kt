/*
 * Merges two LiveData sources into pairs, posted once both sources have emitted and again on each
 * later change of either; the sources are observed under the same owner as the merged observer.
 */
package kg.balance.online_bank.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

class MergedLiveData<T1, T2>(private val liveData1: LiveData<T1>, private val liveData2: LiveData<T2>) :
  LiveData<Pair<T1, T2>>() {
  private var value1: T1? = null
  private var value2: T2? = null
  /**
   * These flags tell a source that has not emitted yet from one that emitted null, so a null value
   * still counts as loaded.
   */
  private var value1Loaded: Boolean = false
  private var value2Loaded: Boolean = false

  private val observer1: Observer<T1> = object : Observer<T1> {
    override fun onChanged(t: T1?) {
      value1 = t
      value1Loaded = true
      invalidate()
    }
  }

  private val observer2: Observer<T2> = object : Observer<T2> {
    override fun onChanged(t: T2?) {
      value2 = t
      value2Loaded = true
      invalidate()
    }
  }

  private fun invalidate() {
    if (value1Loaded && value2Loaded) postValue(
      Pair(value1 as T1, value2 as T2)
    )
  }

  override fun observe(owner: LifecycleOwner, observer: Observer<in Pair<T1, T2>>) {
    super.observe(owner, observer)
    liveData1.observe(owner, observer1)
    liveData2.observe(owner, observer2)
  }
}
