/* Stand-in for the live SDK's document (courseware) as the room lists it. */
package com.baijiayun.livecore.models;

public class LPDocumentModel {
    public String id;
    public String number;
    public String name;
    public String pptUrl;
    public String ext;
    public ExtraModel extraModel;
    /** How the pages are made: null for a document that lists its pages in pageList. */
    public PageInfo pageInfoModel;
    public PageInfo[] pageList;

    public static class PageInfo {
        public boolean isDoc;
        public int totalPages;
        public int width;
        public int height;
        public String urlPrefix;
        public String url;
    }

    /** Where an animated document stands. */
    public static class ExtraModel {
        public int page;
        public int step;
        public int scrollTop;
    }
}
