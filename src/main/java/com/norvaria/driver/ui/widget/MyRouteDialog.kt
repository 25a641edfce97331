/*
 * Shows the user's routes in a dialog that fills the width and is 500 dp tall. It shares the
 * activity's DriveViewModel, so a route picked here reaches other holders of that view model. The
 * view model is fetched in onCreate. The route LiveData is observed once the view exists, and
 * RoutesObserver fills the list and handles confirmation.
 */
package com.norvaria.driver.ui.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.norvaria.driver.R
import com.norvaria.driver.viewmodel.DriveViewModel
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

class MyRouteDialog : DialogFragment() {
    lateinit var viewModel: DriveViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to the activity rather than the fragment gives the instance the activity already
        // uses; activity!! throws if the dialog is not attached.
        viewModel = ViewModelProviders.of(activity!!).get(DriveViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_route_dialog, container, false)
    }

    override fun onResume() {
        // The window is read here, after the dialog is shown, and is null-checked because the
        // dialog may have none.
        val window = dialog?.window
        if (window != null) {
            val params = window.attributes
            params.width = matchParent
            params.height = requireActivity().dip(500)
            window.attributes = params
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }

        // Each delivery of the route list rebuilds the list and rewires the confirm button through
        // RoutesObserver.
        viewModel.queryMyRoute().observe(this, RoutesObserver(this, view))
    }
}
