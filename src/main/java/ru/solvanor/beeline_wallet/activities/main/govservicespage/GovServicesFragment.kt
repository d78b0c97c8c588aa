/*
 * Shows the Useful items from GovServicesRepo in a RecyclerView and reacts to taps on them.
 * onCreateView inflates the layout and calls initUI, which makes this fragment the adapter's click
 * listener and subscribes to the repository's LiveData so that each emitted list replaces the
 * adapter's items. A tap tries the item's deep link and logs its event; on failure it shows a
 * toast chosen by the active payment method's account type.
 */
package ru.solvanor.beeline_wallet.activities.main.govservicespage

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.main.mainpage.useful.Useful
import ru.solvanor.beeline_wallet.activities.main.mainpage.useful.UsefulAdapter
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.fragments.DisposableFragment
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.utils.DeepLinkUtil

class GovServicesFragment : DisposableFragment(), OnAdapterItemClickListener<Useful> {
    private val govServicesAdapter = UsefulAdapter()
    private lateinit var govServiceRecycler: RecyclerView
    /**
     * Built with the fragment, so the list is posted once per fragment instance; a recreated view
     * reuses this repository and its last value.
     */
    private val govServicesRepo = GovServicesRepo()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.gov_page_fragment,
            container,
            false
        )
        initUI(view)
        return view
    }

    private fun initUI(view: View) {
        /**for gov services*/
        govServiceRecycler = view.findViewById(R.id.govServicesRecycler)
        govServiceRecycler.adapter = govServicesAdapter
        with(govServicesAdapter) {
            listener = this@GovServicesFragment
            notifyDataSetChanged()
        }
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, and a
        // new observer still receives the latest list at once.
        govServicesRepo.getAllUseful().observe(viewLifecycleOwner, { u: List<Useful> ->
            govServicesAdapter.items = u
            govServicesAdapter.notifyItemsChanged()

        })
    }

    override fun onAdapterItemClick(item: Useful) {
        val deepLinkPerformed = DeepLinkUtil.processDeepLink(
            Uri.parse(item.deeplink),
            requireContext(),
            false
        )
        // Logged whether or not the deep link was handled.
        App.logEvent(item.eventName)
        if (!deepLinkPerformed) {
            // Only a DOS active method gets the umai message; every other type gets the balance
            // message.
            if (CacheHelper.getActivePaymentMethod(requireContext()).type == AccountType.DOS) {
                Toast.makeText(
                    requireContext(),
                    R.string.cannot_load_service_umai,
                    Toast.LENGTH_LONG
                ).show()
            } else
                Toast.makeText(
                    requireContext(),
                    R.string.cannot_load_service_balance,
                    Toast.LENGTH_LONG
                ).show()
        }
    }

}
