package com.selbero.azimov.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The content of the HTML pages of the event (table html_page: page, html), read once and kept
 * until another database opens.
 */
public final class HtmlPage {

    /**
     * Holds null too, so a page without a row is not queried again until clearCache.
     */
    private static final Map<String, String> sCache = new HashMap<>();

    private HtmlPage() {
    }

    /**
     * @return the HTML of the page, or null when there is none
     */
    public static synchronized String getHtml(String page) {
        if (!sCache.containsKey(page)) {
            // With no database open the null is cached as well and stays until clearCache.
            sCache.put(page, Database.getDB() == null ? null
                    : DataObject.db_ascii("SELECT html FROM html_page WHERE page = ?", null, page));
        }
        return sCache.get(page);
    }

    /**
     * Forgets the pages read, after a database update.
     */
    public static synchronized void clearCache() {
        sCache.clear();
    }
}
