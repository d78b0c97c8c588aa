package kg.balance.online_bank.api

/**
 * The envelope the loans server answers with: a status ("SUCCESS" or a failure kind), an optional
 * message for the user and the data.
 */
class ResponseModel<T>(val status: String, val message: String?, val data: T)
