/*
 * Holds a page as plain public fields. A page starts as TEXT with an empty line list, and its
 * element and paragraph bounds stay 0 until set.
 */
package com.zalrabex.reader.data.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a chapter: its lines and the chapter element range it covers.
 */
public class PageData {

    public enum PageType {TEXT, FULL_AD}

    public PageType pageType = PageType.TEXT;
    public int pageIndex;
    public String title;
    public List<LineInfo> lineInfos = new ArrayList<>();
    public int titleLines;
    public int startElement;
    public int endElement;
    public int startParagraphId;
    public int endParagraphId;
}
