/*
 * Turns phone contacts into one row per accepted phone number and lets the user either pick one
 * number or toggle several. setContacts flattens contacts into PhoneNumber entries and restores
 * earlier selections, and check decides which raw numbers are accepted. Clicks from
 * ContactItemViewHolder arrive as positions, and each either reports a number to
 * SelectContactListener or flips that number's selection.
 */
package ru.solvanor.beeline_wallet.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.github.tamir7.contacts.Contact

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ContactItemViewHolder
import ru.solvanor.beeline_wallet.entities.PhoneNumber
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener
import ru.solvanor.beeline_wallet.listeners.SelectContactListener

class ContactsAdapter(val listener: SelectContactListener) : RecyclerView.Adapter<ContactItemViewHolder>(),
    ClickableHolderListener {

    /**
     * Outlives setContacts, so rows rebuilt from a new contact list keep their checked state.
     */
    var selectedNumbers: MutableSet<String> = HashSet()
    private var numbers: List<PhoneNumber> = mutableListOf()

    /**
     * Read when holders are created, so holders built before a change keep the value they were
     * given.
     */
    var multipleSelection = false

    override fun getItemCount(): Int = numbers.size

    override fun onBindViewHolder(holder: ContactItemViewHolder, position: Int) {
        holder.bind(numbers[position])
    }

    override fun onItemClick(position: Int) {
        if (multipleSelection) {
            // The row's flag is flipped and mirrored in selectedNumbers, then all rows are
            // redrawn.
            numbers[position].selected = !numbers[position].selected
            if (numbers[position].selected) {
                selectedNumbers.add(numbers[position].number)
            } else selectedNumbers.remove(numbers[position].number)
            notifyDataSetChanged()
        } else listener.onContactNumberSelected(numbers[position].number)
    }

    fun setContacts(contacts: List<Contact>) {
        val newNumbers = mutableListOf<PhoneNumber>()
        // toSet works per contact: a number listed twice under one contact gives one row, but the
        // same number under two contacts gives two rows. Numbers that check rejects are dropped.
        newNumbers.addAll(
            contacts.flatMap { contact ->
                contact.phoneNumbers
                    .filter { it.number != null }
                    .map { check(it.normalizedNumber, it.number) }
                    .filterNotNull()
                    .toSet()
                    .map {
                        PhoneNumber(
                            contact.displayName,
                            it,
                            selectedNumbers.contains(it)
                        )
                    }
            })
        // Only replaces the list, so the caller must notify for the rows to refresh.
        numbers = newNumbers
    }

    private fun check(normalizedNumber: String?, number: String): String? {
        // A normalized number from the contact is used as is. Otherwise spaces are stripped: "0
        // 555 123 456" becomes "0555123456", which has ten characters and a leading 0, so the
        // result is "+996555123456". A 13-character string starting with "+996" passes unchanged,
        // and anything else gives null.
        return if (normalizedNumber == null) { // пробуем почистить номер
            val cleanNumber = number.replace(" ", "")
            if (cleanNumber.length == 10 && cleanNumber.startsWith("0")) {
                "+996${cleanNumber.substring(1)}"
            } else if (cleanNumber.length == 13 && cleanNumber.startsWith("+996")) {
                cleanNumber
            } else {
                null
            }
        } else {
            normalizedNumber
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactItemViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.contact_item_view_holder, parent, false)
        return ContactItemViewHolder(v, this, multipleSelection)
    }

}
