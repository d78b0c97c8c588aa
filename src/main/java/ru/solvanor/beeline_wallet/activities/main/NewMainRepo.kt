/*
 * Declares NewMainRepo, a class with no members and no behavior.
 */
package ru.solvanor.beeline_wallet.activities.main

class NewMainRepo {


}
