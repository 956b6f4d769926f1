/*
 * Holds plain EventBus event types: ShopsSynced carries no data and works only as a signal, while
 * ContentFocusChanged carries a content title and a class name fixed at construction.
 */
package com.pelsanex.qelmc.tasks;

public class Events {

    public static class ShopsSynced {
    }

    public static class ContentFocusChanged {
        private final String title;
        private final String className;

        public ContentFocusChanged(String cTitle, String cClassName) {
            title = cTitle;
            className = cClassName;
        }

        public String getContentTitle() {
            return title;
        }

        public String getFocussedClassName() {
            return className;
        }
    }
}
