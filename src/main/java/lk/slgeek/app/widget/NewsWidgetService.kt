/*
 * Downloads up to five posts from a JSON endpoint and turns each into a widget list row with a
 * title, an optional thumbnail and click data. The work happens in onDataSetChanged, which fills
 * the items list that getCount, getItemId and getViewAt then read by position. Rows with no title
 * are dropped, so the widget may show fewer than five.
 */
package lk.slgeek.app.widget

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import java.net.HttpURLConnection
import java.net.URL
import lk.slgeek.app.R
import org.json.JSONObject

/**
 * Widget list service whose factory fetches the latest 5 posts from the API
 * and renders them as widget list-row items.
 */
class NewsWidgetService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        // Each call builds a new factory with its own empty list, holding the application context
        // rather than the service.
        return Factory(applicationContext)
    }

    class Factory(private val ctx: Context) : RemoteViewsFactory {

        // Each item: (postId, title, bitmap?)
        private val items = mutableListOf<Triple<Int, String, Bitmap?>>()

        override fun onCreate() {}

        override fun onDataSetChanged() {
            // Clearing first means a failed fetch leaves only the rows added before the exception,
            // or none if it fails before parsing.
            items.clear()
            try {
                // The system property, when set, replaces the base URL and the query is appended
                // directly, so the base must end with a slash.
                val url = URL(System.getProperty("slgeek.api", "https://news.example/api-v1/") + "get-posts.php?api_key=YOUR_API_KEY&page=1")
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 6000; conn.readTimeout = 6000
                conn.requestMethod = "GET"; conn.instanceFollowRedirects = true
                try { if (conn.responseCode in 200..299) {
                    val json = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
                    val arr  = json.optJSONArray("posts")
                    if (arr != null) {
                        // Caps the loop at five, so an array of 3 posts gives 3 iterations and one
                        // of 12 gives 5.
                        for (i in 0 until minOf(5, arr.length())) {
                            val p    = arr.optJSONObject(i)    ?: continue
                            // A missing or non-numeric id becomes 0, so such posts share id 0 and
                            // the same deep link.
                            val id   = p.optString("id", "0").toIntOrNull() ?: 0
                            val title= p.optString("postTitle", "")
                            val thumb= p.optString("postThumbnail", "")
                            val bmp  = if (thumb.isNotEmpty()) {
                                try {
                                    val thumbConn = URL(thumb).openConnection() as HttpURLConnection
                                    thumbConn.connectTimeout = 5000; thumbConn.readTimeout = 5000
                                    thumbConn.requestMethod = "GET"
                                    // A non-2xx reply, a decode failure or any exception gives a
                                    // null bitmap, and the row is still shown without an image.
                                    try { if (thumbConn.responseCode in 200..299) BitmapFactory.decodeStream(thumbConn.inputStream) else null }
                                        finally { try { thumbConn.disconnect() } catch (_: Exception) {} }
                                } catch (_: Exception) { null }
                            } else null
                            if (title.isNotEmpty()) items.add(Triple(id, title, bmp))
                        }
                    }
                } } finally { try { conn.disconnect() } catch (_: Exception) {} }
            } catch (_: Exception) {
                // Keep whatever rows were loaded before the failure
            }
        }

        override fun onDestroy() { items.clear() }
        override fun getCount()   = items.size
        override fun hasStableIds() = true
        /**
         * The ids are reported as stable, but two posts whose id fell back to 0 would report the
         * same id.
         */
        override fun getItemId(pos: Int) = items[pos].first.toLong()
        override fun getViewTypeCount() = 1
        override fun getLoadingView(): RemoteViews? = null

        override fun getViewAt(pos: Int): RemoteViews {
            val (id, title, bmp) = items[pos]
            val rv = RemoteViews(ctx.packageName, R.layout.widget_news_row)

            rv.setTextViewText(R.id.row_title, title)

            // With no bitmap the image view is left as the layout defines it.
            if (bmp != null) rv.setImageViewBitmap(R.id.row_image, bmp)

            // Deep link to the post
            val fill = Intent()
            fill.data = Uri.parse("slgeek://post/$id")
            fill.putExtra("post_id", id)
            // Title and image get the same fill-in, so tapping either opens the same post.
            rv.setOnClickFillInIntent(R.id.row_title, fill)
            rv.setOnClickFillInIntent(R.id.row_image, fill)

            return rv
        }
    }
}
