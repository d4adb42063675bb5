/*
 * Wraps a download URL and display name taken from a DoPushLoaf, and derives the file's extension,
 * base name and parent folder URL from that URL by cutting the string. getFileType and getFileName
 * recompute their field from fileUrl on each call, so a value stored through setFileType or
 * setFileName is replaced the next time the matching getter runs.
 */
package com.obvizo.tingshumi.fantasy.dodinglist;

public class TempFile {

    private String fileUrl;
    private String fileType;
    private String fileName;
    private String officalName;

    public TempFile(DoPushLoaf dpl){
        fileUrl = dpl.getDownUrl();
        officalName = dpl.getName();
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileType() {
        fileType = fileUrl.substring((fileUrl.lastIndexOf(".") + 1), fileUrl.length());
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileName() {
        fileName = fileUrl.substring((fileUrl.lastIndexOf("/") + 1), fileUrl.lastIndexOf("."));
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getParentFielUrl() {
        String parentFileUrl = "";
        try {
            parentFileUrl = fileUrl.substring(0, (fileUrl.lastIndexOf("/") + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parentFileUrl;
    }

    public String getOfficalName() {
        return officalName;
    }

    public void setOfficalName(String officalName) {
        this.officalName = officalName;
    }
}
