/*
 * onHandleIntent runs on IntentService's worker thread and takes the feed URL from resources.
 * readFeed fetches that URL, parses the whole response as a DOM document and turns each item
 * element into an RssItem. The caller's ResultReceiver is always answered once, with result code
 * 0. A failure is only logged, so success and failure share that code.
 */
package de.ralvivex.naru.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import de.ralvivex.naru.R;
import de.ralvivex.naru.data.RssItem;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the RSS 2.0 feed at R.string.rss_url and hands its items to the ResultReceiver in the
 * extra "receiver", as an ArrayList under "items". On any failure the Bundle holds no items.
 */
public class RssService extends IntentService {

    public RssService() {
        super("RssService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle resultData = new Bundle();
        try {
            // The list is stored only after readFeed returns, so one unparsable pubDate drops
            // every item, not just its own.
            resultData.putSerializable("items", readFeed(getString(R.string.rss_url)));
        } catch (Exception e) {
            Log.e("RssService", "Can not read feed: " + e);
        }
        receiver.send(0, resultData);
    }

    private ArrayList<RssItem> readFeed(String url) throws Exception {
        // RFC 822 dates, as RSS 2.0 gives them
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        ArrayList<RssItem> items = new ArrayList<>();
        try (InputStream in = new URL(url).openStream()) {
            // getElementsByTagName matches item elements at any depth in the document, not only
            // the children of channel.
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("item");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element item = (Element) nodes.item(i);
                String pubDate = getText(item, "pubDate", null);
                // an item needs its pubDate, so one without is left out
                if (pubDate == null) {
                    continue;
                }
                // A missing title, link or description gives null; a missing category or source
                // gives an empty string.
                items.add(new RssItem(getText(item, "title", null), getText(item, "link", null),
                        getText(item, "category", ""), rfc822.parse(pubDate.trim()),
                        getText(item, "source", ""), getText(item, "description", null)));
            }
        }
        return items;
    }

    private String getText(Element item, String tag, String defaultValue) {
        NodeList nodes = item.getElementsByTagName(tag);
        // Only the first matching descendant counts, and its text comes back untrimmed; of these
        // fields, the caller trims only pubDate.
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : defaultValue;
    }
}
