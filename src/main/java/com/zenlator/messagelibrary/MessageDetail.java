/*
 * A plain holder for one message: each field has a getter and a setter with no logic, so each
 * value stays null, or false for urgent, until it is set.
 */
package com.zenlator.messagelibrary;

/**
 * The fields of one remote message, as PDMSMessage parses them from the message XML. The "Ar"
 * fields are the Arabic variants; ts is kept as the text of its tag.
 */
public class MessageDetail {
    private String title;
    private String titleAr;
    private String text;
    private String textAr;
    /**
     * Stored next to text as given; the class never derives one from the other, so a reader picks
     * which of the two to show.
     */
    private String htmlText;
    private String htmlTextAr;
    private String button;
    private String buttonAr;
    private String url;
    /**
     * Nothing here parses ts, so any conversion to a number happens where the value is read.
     */
    private String ts;
    /**
     * Stays false unless setUrgent(true) is called.
     */
    private boolean urgent;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleAr() {
        return titleAr;
    }

    public void setTitleAr(String titleAr) {
        this.titleAr = titleAr;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextAr() {
        return textAr;
    }

    public void setTextAr(String textAr) {
        this.textAr = textAr;
    }

    public String getHtmlText() {
        return htmlText;
    }

    public void setHtmlText(String htmlText) {
        this.htmlText = htmlText;
    }

    public String getHtmlTextAr() {
        return htmlTextAr;
    }

    public void setHtmlTextAr(String htmlTextAr) {
        this.htmlTextAr = htmlTextAr;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public String getButtonAr() {
        return buttonAr;
    }

    public void setButtonAr(String buttonAr) {
        this.buttonAr = buttonAr;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }
}
