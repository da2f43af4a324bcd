/*
 * Carries a firmware description as plain bean properties: a success flag and message, then
 * project, version, product model, programme, three language texts, a download path and a file
 * size. Each field keeps its Java default (false, null or 0) until its setter runs, and toString
 * prints all eleven fields.
 */
package com.drarilor.mobile.firefly.entity;

public class FirmwareEntity {


    /**
     * isSuccess is read by isSuccess() and written by setSuccess(boolean), so under JavaBeans
     * naming the property is success.
     */
    private boolean isSuccess;
    private String message;

    private String project;
    private String version;
    private String productModel;
    private String programme;
    private String languageCN;
    private String languageEN;
    private String languageRU;

    private String downloadPath;
    /**
     * Held as a long, so sizes past 2147483647 bytes fit without overflow.
     */
    private long fileSize;


    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null prints as 'null'; the boolean and
        // the long appear unquoted.
        return "FirmwareEntity{" +
                "isSuccess=" + isSuccess +
                ", message='" + message + '\'' +
                ", project='" + project + '\'' +
                ", version='" + version + '\'' +
                ", productModel='" + productModel + '\'' +
                ", programme='" + programme + '\'' +
                ", languageCN='" + languageCN + '\'' +
                ", languageEN='" + languageEN + '\'' +
                ", languageRU='" + languageRU + '\'' +
                ", downloadPath='" + downloadPath + '\'' +
                ", fileSize=" + fileSize +
                '}';
    }

    public String getLanguageRU() {
        return languageRU;
    }

    public void setLanguageRU(String languageRU) {
        this.languageRU = languageRU;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public String getProgramme() {
        return programme;
    }

    public void setProgramme(String programme) {
        this.programme = programme;
    }

    public String getLanguageCN() {
        return languageCN;
    }

    public void setLanguageCN(String languageCN) {
        this.languageCN = languageCN;
    }

    public String getLanguageEN() {
        return languageEN;
    }

    public void setLanguageEN(String languageEN) {
        this.languageEN = languageEN;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }
}
