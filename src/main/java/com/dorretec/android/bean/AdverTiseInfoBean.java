/*
 * Holds one advertisement record as a set of string fields, each starting as "" so a getter
 * returns an empty string rather than null until something is stored. Every setter stores its
 * argument as given except setPars_filename, which derives a bare file name from a path. The
 * fields are independent, so callers may fill them in any order and nothing checks them against
 * each other.
 */
package com.dorretec.android.bean;

public class AdverTiseInfoBean {
    
    /**
     * Every field starts as "" so callers can test length() without a null check, but a plain
     * setter passed null will still make its getter return null.
     */
    private String version = "";
    private String rotatetime = "";
    private String adsno = "";
    private String imgno = "";
    private String cmpno = "";
    private String imgpath = "";
    private String impsurl = "";
    private String clickurl = "";
    private String randingurl = "";
    private String clicktype = "";
    private String interstitial = "";
    private String filename = "";
    private String enddatetime = "";
    private String ad_type = "";
    private String house = "";
    private String text_title = "";
    private String text_content = "";
    private String text_color = "";
    private String icon_path = "";
    private String icon_file = "";
    private String error_code = "";
    /**
     * Only setPars_filename writes this field, and it never stores null, so this getter never
     * returns null.
     */
    private String pars_filename = "";


    /**
     * Returns "" until setPars_filename has been given a value that contains a '/'.
     */
    public String getPars_filename() {
        return pars_filename;
    }

    // Keeps only the part after the last '/'; values without a '/' are ignored
    public void setPars_filename(String filename) {
        // A null or empty argument leaves the previously stored name unchanged instead of clearing
        // it.
        if (filename != null && filename.length() > 0) {
            int idx = filename.lastIndexOf("/");
            if (idx != -1) {
                // For "img/ads/banner.png", lastIndexOf gives 7 and the substring is "banner.png".
                // A trailing slash, as in "img/ads/", stores "" because nothing follows the last
                // '/'.
                String fname = filename.substring(idx + 1, filename.length());
                pars_filename = fname;
            }
        }
    }

    public String getCmpno() {
        return cmpno;
    }

    /**
     * Plain setters like this one store null or empty values unchanged, unlike setPars_filename.
     */
    public void setCmpno(String cmpno) {
        this.cmpno = cmpno;
    }

    public String getAd_type() {
        return ad_type;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public String getText_title() {
        return text_title;
    }

    public void setText_title(String text_title) {
        this.text_title = text_title;
    }

    public String getText_content() {
        return text_content;
    }

    public void setText_content(String text_content) {
        this.text_content = text_content;
    }

    public String getText_color() {
        return text_color;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public String getIcon_path() {
        return icon_path;
    }

    public void setIcon_path(String icon_path) {
        this.icon_path = icon_path;
    }

    public String getIcon_file() {
        return icon_file;
    }

    public void setIcon_file(String icon_file) {
        this.icon_file = icon_file;
    }
        
    public String getVersion() {
        return version;
    }

    public String getRotatetime() {
        return rotatetime;
    }

    public String getAdsno() {
        return adsno;
    }

    public String getImgno() {
        return imgno;
    }

    public String getImgpath() {
        return imgpath;
    }

    public String getImpsurl() {
        return impsurl;
    }

    public String getClickurl() {
        return clickurl;
    }

    public String getRandingurl() {
        return randingurl;
    }

    public String getClicktype() {
        return clicktype;
    }

    public String getInterstitial() {
        return interstitial;
    }

    public String getFilename() {
        return filename;
    }

    public String getEnddatetime() {
        return enddatetime;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setRotatetime(String rotatetime) {
        this.rotatetime = rotatetime;
    }

    public void setAdsno(String adsno) {
        this.adsno = adsno;
    }

    public void setImgno(String imgno) {
        this.imgno = imgno;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public void setImpsurl(String impsurl) {
        this.impsurl = impsurl;
    }

    public void setClickurl(String clickurl) {
        this.clickurl = clickurl;
    }

    public void setRandingurl(String randingurl) {
        this.randingurl = randingurl;
    }

    public void setClicktype(String clicktype) {
        this.clicktype = clicktype;
    }

    public void setInterstitial(String interstitial) {
        this.interstitial = interstitial;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setEnddatetime(String enddatetime) {
        this.enddatetime = enddatetime;
    }

    public String getError_code() {
        return error_code;
    }

    /**
     * The error code is kept as a string and is not parsed or validated here.
     */
    public void setError_code(String error_code) {
        this.error_code = error_code;
    }
}
