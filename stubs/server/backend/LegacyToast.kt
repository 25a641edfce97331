// Host fix for Robolectric: its Toast.makeText gives no view, while Android gives apps that target SDK 28 and lower the
// standard one (a message TextView), which the app styles (ExtensionKt.myToast). Named in robolectric.properties.
package backend

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

@Implements(Toast::class)
class LegacyToast : ShadowToast() {

    @Implementation
    override fun getView(): View? = super.getView() ?: LinearLayout(RuntimeEnvironment.getApplication()).apply {
        addView(TextView(context).apply { id = android.R.id.message })
    }.also { setView(it) }
}
