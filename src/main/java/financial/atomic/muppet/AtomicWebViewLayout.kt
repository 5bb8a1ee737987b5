package financial.atomic.muppet

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import financial.atomic.muppet.impl.Page.Event
import financial.atomic.muppet.support.AtomicWebViewPageHost
import financial.atomic.muppet.support.BackStyleScheduler
import financial.atomic.muppet.support.CanGoBackCheck
import financial.atomic.muppet.support.GoBackAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The AtomicWebView screen: a bar with a back/close control above the adopted content, whose top
 * page is the current one. Colours come from the context's theme.
 */
internal class AtomicWebViewLayout(context: Context) : LinearLayout(context) {

    /** Called by the control when the current page cannot go back. */
    var onClose: () -> Unit = {}

    /** Updates the control's word from [CanGoBackCheck]. */
    val backStyle = BackStyle()

    /** The top page's WebView, or null when no page is open. */
    val currentWebView: WebView?
        get() = pages.lastOrNull()?.view()

    private val pages = mutableListOf<AtomicWebViewPage>()

    private lateinit var content: ViewGroup

    private val contentColor: Int

    private val back = Button(context)

    init {
        orientation = VERTICAL
        // Sorted by attribute id: colorBackground, textColorPrimary, colorPrimary.
        val theme = context.obtainStyledAttributes(
            intArrayOf(android.R.attr.colorBackground, android.R.attr.textColorPrimary, android.R.attr.colorPrimary),
        )
        contentColor = theme.getColor(0, Color.WHITE)
        back.setTextColor(theme.getColor(1, Color.BLACK))
        val barColor = theme.getColor(2, Color.LTGRAY)
        theme.recycle()
        // No button background: the word sits on the bar's colour.
        back.background = null
        back.setText(R.string.muppet_close)
        back.setOnClickListener {
            val page = pages.lastOrNull()
            if (page != null && CanGoBackCheck(this)() == true) {
                page._scope.launch(Dispatchers.Main) { GoBackAction(page)() }
            } else {
                onClose()
            }
        }
        val bar = LinearLayout(context)
        bar.setBackgroundColor(barColor)
        bar.addView(back, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Makes [group] the content area below the bar. */
    fun adoptContent(group: ViewGroup) {
        content = group
        group.setBackgroundColor(contentColor)
        addView(group, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }

    /** Puts the page's host on top of the content and makes the page current. */
    fun attachPage(page: AtomicWebViewPage, host: AtomicWebViewPageHost) {
        content.addView(host, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        pages.add(page)
        page.on(Event.finished) { BackStyleScheduler(this)() }
        page.on(Event.locationchange) { BackStyleScheduler(this)() }
        page.on(Event.closed) {
            withContext(Dispatchers.Main) {
                pages.remove(page)
                content.removeView(host)
                // With no page left the screen leaves, as AtomicWebView.create first places it.
                if (pages.isEmpty()) translationX = resources.displayMetrics.widthPixels.toFloat()
                backStyle.schedule()
            }
        }
        backStyle.schedule()
    }

    /** Closes the top page. */
    fun requestCloseCurrentPage() {
        pages.lastOrNull()?.close()
    }

    /** The control's style: "Back" while the current page can go back, otherwise "Close". */
    inner class BackStyle {

        /** Posts the update to the layout's handler. */
        fun schedule() {
            post {
                back.setText(if (CanGoBackCheck(this@AtomicWebViewLayout)() == true) R.string.muppet_back else R.string.muppet_close)
            }
        }
    }
}
