/*
 * Hosts the online support chat in a WebView driven by JivoSdk and reacts to the events the SDK
 * reports back.
 */
package ru.solvanor.beeline_wallet.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.jivosite.JivoDelegate
import ru.solvanor.beeline_wallet.jivosite.JivoSdk

class OnlineSupportFragment : Fragment(), JivoDelegate {
    private var jivoSdk: JivoSdk? = null
    /**
     * Hands the SDK the host activity's window manager; the !! throws if the fragment is not
     * attached.
     */
    override fun getWindowManager(): WindowManager {
        return activity!!.windowManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_online_support, container, false)
        jivoSdk = JivoSdk(root.findViewById(R.id.webview), GlobalContext.currentLanguage)
        // The delegate is assigned before prepare, so events the SDK raises afterwards come to
        // onEvent.
        jivoSdk!!.delegate = this
        jivoSdk!!.prepare()
        return root
    }

    override fun onEvent(name: String, data: String) {
        Log.d("JIVO:$name", data)

        // A url.click event carries a link in data, which is opened with ACTION_VIEW; chat.ready
        // and any other name are only logged.
        when (name) {
            "url.click" -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data)))
            "chat.ready" -> {
            }
        }
    }
}
