/*
 * Stand-in for Google Play services analytics' HitBuilders: an analytics service is not served to
 * this build; these builders make the field maps a Tracker keeps.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of analytics hits.
 */
public class HitBuilders {

    /**
     * Base of the hit builders: a hit is a map of its fields.
     */
    protected static class HitBuilder {

        private final Map<String, String> mFields = new HashMap<>();

        HitBuilder(String hitType) {
            mFields.put("&t", hitType);
        }

        void set(String field, String value) {
            mFields.put(field, value);
        }

        /**
         * @return the hit's fields
         */
        public Map<String, String> build() {
            return new HashMap<>(mFields);
        }
    }

    /**
     * Builds a screen view hit for the tracker's current screen name.
     */
    public static class AppViewBuilder extends HitBuilder {

        /**
         * A screen view hit.
         */
        public AppViewBuilder() {
            super("screenview");
        }
    }

    /**
     * Builds an event hit.
     */
    public static class EventBuilder extends HitBuilder {

        /**
         * An event hit; set its category and action.
         */
        public EventBuilder() {
            super("event");
        }

        /**
         * @param category the event category
         * @return this builder
         */
        public EventBuilder setCategory(String category) {
            set("&ec", category);
            return this;
        }

        /**
         * @param action the event action
         * @return this builder
         */
        public EventBuilder setAction(String action) {
            set("&ea", action);
            return this;
        }

        /**
         * @param label the event label
         * @return this builder
         */
        public EventBuilder setLabel(String label) {
            set("&el", label);
            return this;
        }

        /**
         * @param value the event value
         * @return this builder
         */
        public EventBuilder setValue(long value) {
            set("&ev", Long.toString(value));
            return this;
        }
    }
}
