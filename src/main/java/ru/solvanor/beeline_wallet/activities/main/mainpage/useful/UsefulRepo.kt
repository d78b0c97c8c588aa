/*
 * Keeps two fixed lists of entries and publishes them through LiveData. Observers get nothing
 * until init is called. init chooses which main entries to publish based on the given server, and
 * it always publishes the whole home list.
 */
package ru.solvanor.beeline_wallet.activities.main.mainpage.useful

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.dialogs.accountselector.BalanceServer

class UsefulRepo {

    /**
     * Private mutable holders; callers only receive them as read-only LiveData.
     */
    private val allUsefulMutable = MutableLiveData<List<Useful>>()
    private val myHomeUsefulMutable = MutableLiveData<List<Useful>>()

    /**
     * Eight entries, each holding a title, subtitle, icon, link and event name.
     */
    private var usefulList =
        listOf(
            Useful(R.string.online_bank, R.string.online_bank_subtitle, R.drawable.ic_onlinebank, "https://wallet.example/special/online_bank", "Online_Bank_Opened"),
            Useful(R.string.frunze, R.string.pay_via_qr, R.drawable.ic_frunze, "https://wallet.example/special/frunze_qr", "Frunze_Qr_Opened"),
            Useful(R.string.tulpar_card, R.string.tulpar_card_description, R.drawable.ic_tulpar, "https://wallet.example/useful/tulpar", "Tulpar_Card_Opened"),
            Useful(R.string.smart_phone_by_contract, R.string.smart_phone_by_contract_info, R.drawable.ic_smartphone_contract, "https://wallet.example/special/smartphone_credit", "Smartphone_Credit"),
            Useful(R.string.my_home, R.string.my_home_info, R.drawable.ic_myhome, "https://wallet.example/useful/my_home", "Open_My_Home"),
            Useful(R.string.nambafood, R.string.namba_food_subtitle, R.drawable.ic_food, "https://wallet.example/special/namba_food", "Open_Namba_Food"),
            Useful(R.string.loyal_cards, R.string.supermarket_cards, R.drawable.ic_card, "https://wallet.example/special/loyal_cards", "Loyal_Cards"),
            Useful(R.string.common_accounts, R.string.common_accounts_subtitle, R.drawable.ic_fees, "https://wallet.example/special/fund_raising", "Common_Accounts")
        )

    private var myHomeList = listOf(
        Useful(
            title = R.string.gazprom,
            subtitle = R.string.gazprom_subtitle,
            icon = R.drawable.ic_blue_gazprom,
            deeplink = "https://wallet.example/special/gazprom",
            eventName = "Gazprom"
        ),
        Useful(
            title = R.string.severelectro_bishkek,
            subtitle = R.string.severelectro_subtitle,
            icon = R.drawable.ic_blue_severelectro,
            deeplink = "https://wallet.example/special/severelectro",
            eventName = "Severelectro"
        ),
        Useful(
            title = R.string.bishkek_vodokanal,
            subtitle = R.string.vodokanal_subtitle,
            icon = R.drawable.ic_blue_vodokanal,
            deeplink = "https://wallet.example/special/vodokanal",
            eventName = "Vodokanal"
        )
    )

    /**
     * Until init posts a value, the returned LiveData holds no list.
     */
    fun getAllUseful() : LiveData<List<Useful>> = allUsefulMutable
    fun getMyHomeUseful() : LiveData<List<Useful>> = myHomeUsefulMutable

    /**
     * postValue hands the list to the main thread. If several posts happen before it runs, only
     * the last one reaches observers.
     */
    fun init(server : BalanceServer) {
        if (!server.isUmai()) {
            // Entries are dropped by matching their title resource id. Four of the eight are
            // removed: nambafood, common_accounts, frunze and smart_phone_by_contract. That leaves
            // online bank, tulpar card, my home and loyal cards, in their original order. An entry
            // with a new title is kept unless it is added here.
            val collection = usefulList.filter { it.title != R.string.nambafood && it.title != R.string.common_accounts && it.title != R.string.frunze &&
                    it.title != R.string.smart_phone_by_contract }
            allUsefulMutable.postValue(collection)
        }
        else
            allUsefulMutable.postValue(usefulList)

        // The home list is posted whatever the server is.
        myHomeUsefulMutable.postValue(myHomeList)
    }
}
