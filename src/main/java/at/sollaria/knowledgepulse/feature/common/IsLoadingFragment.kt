/*
 * Shows the implementer's loading view, or hides it completely so it takes no layout space.
 */
package at.sollaria.knowledgepulse.feature.common

import android.view.View

interface IsLoadingFragment {
    val loadingView: View

    fun indicateLoading(isLoading: Boolean) {
        loadingView.visibility = if (isLoading) View.VISIBLE else View.GONE
    }
}
