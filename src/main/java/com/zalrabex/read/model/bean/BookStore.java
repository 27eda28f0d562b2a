/*
 * Pairs a module with the entries it shows. getItemType gives MultiItemEntity the module's
 * templateId as the row's view type. ModuleBean carries the module's name, unfold tip and url, and
 * DataBean carries one entry's text, poster, url and extra text.
 */
package com.zalrabex.read.model.bean;

import com.zalrabex.recyclyerview.MultiItemEntity;

import java.util.List;

/**
 * One bookstore row: a module (its template decides the row layout) and the entries it shows.
 * Open, with a settable module, so that ad rows can subclass it.
 */
public class BookStore implements MultiItemEntity {

    private ModuleBean module;
    private List<DataBean> data;

    @Override
    public int getItemType() {
        // A row without a module gets type 0, the same as a module whose templateId was never set,
        // so both use the layout registered for 0.
        return module == null ? 0 : module.getTemplateId();
    }

    public ModuleBean getModule() {
        return module;
    }

    public void setModule(ModuleBean module) {
        this.module = module;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class ModuleBean {
        private String id;
        private String name;
        /**
         * Read by getItemType as the view type of every row of this module; 0 when the data leaves
         * it out.
         */
        private int templateId;
        private String unfoldTip;
        private String url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getTemplateId() {
            return templateId;
        }

        public void setTemplateId(int templateId) {
            this.templateId = templateId;
        }

        public String getUnfoldTip() {
            return unfoldTip;
        }

        public void setUnfoldTip(String unfoldTip) {
            this.unfoldTip = unfoldTip;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * One entry of a module. extra is a JSON text that Extra reads (for the limit-free template,
     * a short price text shown as it is).
     */
    public static class DataBean {
        private String title;
        private String content;
        private String poster;
        private String url;
        /**
         * Kept as plain text, so each template reads it in its own form: as JSON that Extra
         * describes, or as a price text shown as it is.
         */
        private String extra;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPoster() {
            return poster;
        }

        public void setPoster(String poster) {
            this.poster = poster;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }
    }
}
