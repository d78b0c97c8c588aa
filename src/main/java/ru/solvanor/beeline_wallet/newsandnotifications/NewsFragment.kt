package ru.solvanor.beeline_wallet.newsandnotifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import ru.solvanor.beeline_wallet.R

class NewsFragment : Fragment() {

    private lateinit var viewModel: NewsViewModel

    fun init(){
        viewModel = ViewModelProvider(this).get(NewsViewModel::class.java)

    }

    companion object {

        fun newInstance() =
                NewsFragment()
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.news_fragment, container, false)
    }
}
