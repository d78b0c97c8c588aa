/*
 * Declares a class that is built from an Android Context and has no members.
 */
package ru.solvanor.beeline_wallet.features.sessions

import android.content.Context

class ActiveSessionsVM(context: Context) {
}
