package com.milador.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The "staticPages" answer: status and message from ResponseBean, the page under "page" (ResponseBean
 * already takes "data" as text).
 */
public class StaticPageBean extends ResponseBean {

    @SerializedName("page")
    private StaticPage staticPage;

    public StaticPage getStaticPage() {
        return staticPage;
    }

    public static class StaticPage {
        /**
         * The page body as HTML.
         */
        @SerializedName("content")
        private String content;

        public String getContent() {
            return content;
        }
    }
}
