/*
 * A mutable record for one downloadable document whose text fields are set and read back with no
 * checks or defaults; the list adapter shows its title and date and hands the whole object to the
 * row click callback.
 */
package com.jalralor.showcase.obj;

public class DocumentDownload {
    private String docsKey;
    private String docsTitle;
    private String docsFileInfo;
    private String docsDate;
    private String docsFilePath;
    private String docsExtension;
    private String docsUrl;

    public String getDocsKey() {
        return docsKey;
    }

    public void setDocsKey(String docsKey) {
        this.docsKey = docsKey;
    }

    public String getDocsTitle() {
        return docsTitle;
    }

    public void setDocsTitle(String docsTitle) {
        this.docsTitle = docsTitle;
    }

    public String getDocsFileInfo() {
        return docsFileInfo;
    }

    public void setDocsFileInfo(String docsFileInfo) {
        this.docsFileInfo = docsFileInfo;
    }

    public String getDocsDate() {
        return docsDate;
    }

    public void setDocsDate(String docsDate) {
        this.docsDate = docsDate;
    }

    public String getDocsFilePath() {
        return docsFilePath;
    }

    public void setDocsFilePath(String docsFilePath) {
        this.docsFilePath = docsFilePath;
    }

    public void setDocsExtension(String docsExtension) {
        this.docsExtension = docsExtension;
    }

    public String getDocsUrl() {
        return docsUrl;
    }

    public void setDocsUrl(String docsUrl) {
        this.docsUrl = docsUrl;
    }

    /**
     * Gives the title alone, so anything that turns the object into text shows the title, or null
     * when no title was set.
     */
    @Override
    public String toString() {
        return docsTitle;
    }
}
