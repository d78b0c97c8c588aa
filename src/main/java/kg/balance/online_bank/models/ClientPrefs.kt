package kg.balance.online_bank.models

object ClientPrefs {
    /**
     * Keys below are entry names stored in the preferences file of this name.
     */
    const val PREFS_NAME = "client_prefs"

    const val PERSONAL_INFO_UPDATE = "personal_info_update"                 //Личная информация
    const val PASSPORT_INFO_UPDATE = "passport_info_update"                 //Паспортные данные
    const val ADDRESS_INFO_UPDATE = "address_info_update"                   //Адресные данные (по прописки)
    const val ACTUAL_ADDRESS_INFO_UPDATE = "actual_address_info_update"     //Адресные данные (фактические)
    /**
     * The key string lacks the "_update" suffix the other keys use; renaming it orphans stored
     * values.
     */
    const val WORKTYPE_INFO_UPDATE = "worktype_info"                        //Доходы
    const val WORK_ADDRESS_UPDATE = "work_address_update"                   //Адреса работ (мест работ)

    const val UPDATE_REQUIREMENT = "update_requirement"                     //Требование к обновлении данных
}
