package layouts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.telvavik.deliveryguru.R

/** Binding of fragment_search. */
class ResultsBinding(val root: View) {
    val searchInput: EditText = root.findViewById(R.id.search_input)
    val historyList: RecyclerView = root.findViewById(R.id.history_list)
    val resultsContainer: View = root.findViewById(R.id.results_container)
    val resultsList: RecyclerView = root.findViewById(R.id.results_list)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) = ResultsBinding(inflater.inflate(R.layout.fragment_search, parent, false))
    }
}
