/*
 * Bundles a client with a loan application; both properties are mutable.
 */
package kg.balance.online_bank.models

class ClientResponse(var client: Client, var lastApplication: LoanApplication)
