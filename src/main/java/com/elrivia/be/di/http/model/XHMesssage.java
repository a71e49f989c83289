/*
 * Wraps only a nested body type whose URL, file name and thumbnail URL have getters, but which
 * nothing in this class ever assigns.
 */
package com.elrivia.be.di.http.model;

public class XHMesssage {

    public static class BodyBean {
        private String url;
        private String filename;
        private String thumbnailUrl;

        public String getUrl() {
            return url;
        }

        public String getFilename() {
            return filename;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }
    }
}
