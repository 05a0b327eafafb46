/*
 * For every widget id being updated, builds the widget_news layout, points its list at
 * NewsWidgetService through a per-widget intent, and attaches one click template that the rows
 * complete. It then pushes the views and asks the list to reload its rows.
 */
package lk.slgeek.app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import lk.slgeek.app.R

/**
 * The widget's start: hands each widget's list to [NewsWidgetService] and sets the rows' click template.
 */
class NewsWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(ctx: Context, mgr: AppWidgetManager, ids: IntArray) {
        for (id in ids) {
            val svc = Intent(ctx, NewsWidgetService::class.java)
            svc.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
            // Unique per widget, so each widget gets its own factory
            svc.data = Uri.parse(svc.toUri(Intent.URI_INTENT_SCHEME))

            val rv = RemoteViews(ctx.packageName, R.layout.widget_news)
            rv.setRemoteAdapter(R.id.news_list, svc)
            // Each row fills in slgeek://post/ID and post_id
            val open = Intent(Intent.ACTION_VIEW).setPackage(ctx.packageName)
            // The widget id is the request code, so each widget keeps its own PendingIntent
            // instead of FLAG_UPDATE_CURRENT overwriting a shared one. FLAG_MUTABLE lets each row
            // add its data and extras at click time.
            rv.setPendingIntentTemplate(R.id.news_list, PendingIntent.getActivity(ctx, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE))

            mgr.updateAppWidget(id, rv)
            // Without this, a widget that is already placed could keep showing its factory's old
            // rows after an update.
            mgr.notifyAppWidgetViewDataChanged(id, R.id.news_list)
        }
    }
}
