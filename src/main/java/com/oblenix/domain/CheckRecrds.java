/*
 * Holds one swipe record as plain fields, filled through the full constructor or the setters and
 * read back through getters. InternetService.uploadRecordData sends only the card number, time,
 * name and department of each record, so id, photo and the two flags stay on the device.
 */
package com.oblenix.domain;

/**
 * 刷卡记录 (a row of ak_Terminal_CheckRecords). isUpload / isNeedUp are the text flags "0" / "1".
 */
public class CheckRecrds {
    /**
     * Row id; not part of the upload body.
     */
    private int id;
    private String cardno;//卡号
    private String retime;//刷卡时间 yyyy-MM-dd HH:mm:ss
    private String name;//姓名
    private String photo;//照片路径
    private String depart;//班级/部门
    private String isUpload;//记录是否已上传
    private String isNeedUp;//照片是否需要上传

    /**
     * Leaves every field at its default (0 or null) for filling through the setters.
     */
    public CheckRecrds() {

    }

    /**
     * Arguments come in field order and end with the two flag strings. Both flags are String, so
     * swapping isUpload and isNeedUp still compiles and goes unnoticed.
     */
    public CheckRecrds(int id, String cardno, String retime, String name, String photo, String depart, String isUpload, String isNeedUp) {
        this.id = id;
        this.cardno = cardno;
        this.retime = retime;
        this.name = name;
        this.photo = photo;
        this.depart = depart;
        this.isUpload = isUpload;
        this.isNeedUp = isNeedUp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getRetime() {
        return retime;
    }

    public void setRetime(String retime) {
        this.retime = retime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getDepart() {
        return depart;
    }

    public void setDepart(String depart) {
        this.depart = depart;
    }

    public String getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(String isUpload) {
        this.isUpload = isUpload;
    }

    public String getIsNeedUp() {
        return isNeedUp;
    }

    public void setIsNeedUp(String isNeedUp) {
        this.isNeedUp = isNeedUp;
    }
}
