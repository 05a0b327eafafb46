/*
 * Tests the news widget against a local HTTP server process that is started once for the whole
 * class. Each test loads the service's view factory from an API address and checks the rows for
 * titles, images, and the intent a tapped row launches.
 */
package lk.slgeek.app.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.net.Uri
import android.widget.*
import lk.slgeek.app.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the widget against the stand-in API, stubs/news_api.py. */
@RunWith(RobolectricTestRunner::class)
class NewsWidgetTest {

    companion object {
        private lateinit var api: Process
        private lateinit var base: String

        @BeforeClass @JvmStatic fun startApi() {
            api = ProcessBuilder("python3", "stubs/news_api.py", "0", "stubs/posts.json")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start()
            // Blocks until the server prints its first line, which becomes the port in every
            // test's base address.
            base = "http://127.0.0.1:" + api.inputStream.bufferedReader().readLine()
        }

        @AfterClass @JvmStatic fun stopApi() { api.destroy() }
    }

    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * Builds the service under Robolectric and gets a factory for the intent. The address property
     * must be set before onCreate and onDataSetChanged, because that is when the rows load.
     */
    private fun load(address: String, intent: Intent = Intent()) =
        Robolectric.setupService(NewsWidgetService::class.java).onGetViewFactory(intent).apply {
            System.setProperty("slgeek.api", address); onCreate(); onDataSetChanged()
        }

    @Test fun loadsAndShowsLatestPosts() {
        val factory = load("$base/api-v1/")
        val rows = (0 until factory.count).map { factory.getViewAt(it).apply(ctx, FrameLayout(ctx)) }
        // Of the first five posts, 102 has no title, 103's thumbnail is missing and 105 has none.
        assertEquals(listOf("Phones", "Fibre", "Satellite", "Clubs"),
            rows.map { it.findViewById<TextView>(R.id.row_title)!!.text.toString() })
        // A row counts as having an image only when its ImageView ended up with a drawable.
        assertEquals(listOf(true, false, true, false),
            rows.map { it.findViewById<ImageView>(R.id.row_image)!!.drawable != null })
    }

    @Test fun nonSuccessAnswerGivesNoRows() {
        // A path where the server gives no success answer must leave the factory with zero rows
        // instead of failing.
        assertEquals(0, load("$base/nowhere/").count)
    }

    @Test fun placedWidgetOpensTappedPost() {
        val widgets = shadowOf(AppWidgetManager.getInstance(ctx))
        widgets.setAlwaysRecreateViewsDuringUpdate(true)
        val list = widgets.getViewFor(widgets.createWidget(NewsWidgetProvider::class.java, R.layout.widget_news))
            .findViewById<ListView>(R.id.news_list)!!
        // The intent is read from the placed widget's list adapter, so the factory below receives
        // the same per-widget intent the provider built.
        val service = (list.adapter as RemoteViewsAdapter).remoteViewsServiceIntent
        assertEquals(NewsWidgetService::class.java.name, service.component!!.className)

        // Index 1 is the second shown row, which the title check above implies is post 103.
        val row = load("$base/api-v1/", service).getViewAt(1)
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD)
        // The handler sends the template with the row's fill-in response and reports the click as
        // handled.
        val view = row.apply(ctx, list) { v, template, response ->
            template.send(ctx, 0, response.getLaunchOptions(v).first); true
        }
        // The row stands in a list with the widget's template, as on a launcher
        object : ListView(ctx) { init { tag = list.tag; addViewInLayout(view, 0, view.layoutParams) } }
        // The click goes through the handler above, and the launched activity is then read back
        // from the shadow application.
        view.findViewById<TextView>(R.id.row_title)!!.performClick()
        val intent = shadowOf(ctx).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("slgeek://post/103"), intent.data)
        assertEquals(103, intent.getIntExtra("post_id", 0))
    }
}
