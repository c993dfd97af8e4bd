/*
 * Holds one person's card record as thirteen string fields, including card number and state, name,
 * photo, fName and fHeadImg, relationship type, birthday, guid, person type and alias. Values are
 * stored exactly as given, with no parsing or checks. fName and fHeadImg each have two getter and
 * setter pairs that differ only in case, such as getFName and getfName. Both pairs read and write
 * the same field.
 */
package com.oblenix.domain;

/**
 * 校园安全的已分拨信息
 */
public class Information {
    /**
     * Fields are package-private, so classes in com.oblenix.domain can read and write them without
     * the accessors.
     */
    String CardNo;//校园卡号
    String cardState;//校园卡状态
    String Num;//编号
    String Name;//姓名
    String Depat;//年级:errorName
    String HeadImg;//照片
    String fName;//家长姓名
    String fHeadImg;//家长头像
    String Type;//关系类型
    String Birthday;//出生年月
    String guid;//标识符
    String personType;//人员类型
    String aliases;//昵称

    /**
     * All fields start null.
     */
    public Information() {
    }

    /**
     * Arguments follow the field declaration order, from card number first to alias last.
     */
    public Information(String cardNo, String cardState, String num, String name, String depat, String headImg, String fName, String fHeadImg, String type, String birthday, String guid, String personType, String aliases) {
        // Capitalized fields differ in case from their lowercase parameters and need no this
        // prefix; cardState, fName and the other fields that share their parameter's name do need
        // it.
        CardNo = cardNo;
        this.cardState = cardState;
        Num = num;
        Name = name;
        Depat = depat;
        HeadImg = headImg;
        this.fName = fName;
        this.fHeadImg = fHeadImg;
        Type = type;
        Birthday = birthday;
        this.guid = guid;
        this.personType = personType;
        this.aliases = aliases;
    }

    public String getCardNo() {
        return CardNo;
    }

    public void setCardNo(String cardNo) {
        CardNo = cardNo;
    }

    public String getNum() {
        return Num;
    }

    public void setNum(String num) {
        Num = num;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDepat() {
        return Depat;
    }

    public void setDepat(String depat) {
        Depat = depat;
    }

    public String getHeadImg() {
        return HeadImg;
    }

    public void setHeadImg(String headImg) {
        HeadImg = headImg;
    }

    public String getFName() {
        return fName;
    }

    public void setFName(String fName) {
        this.fName = fName;
    }

    public String getFHeadImg() {
        return fHeadImg;
    }

    public void setFHeadImg(String fHeadImg) {
        this.fHeadImg = fHeadImg;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getPersonType() {
        return personType;
    }

    public void setPersonType(String personType) {
        this.personType = personType;
    }

    public String getAliases() {
        return aliases;
    }

    public void setAliases(String aliases) {
        this.aliases = aliases;
    }

    /**
     * Reads the same field as getFName.
     */
    public String getfName() {
        return fName;
    }

    /**
     * Writes the same field as setFName.
     */
    public void setfName(String fName) {
        this.fName = fName;
    }

    /**
     * Reads the same field as getFHeadImg.
     */
    public String getfHeadImg() {
        return fHeadImg;
    }

    /**
     * Writes the same field as setFHeadImg.
     */
    public void setfHeadImg(String fHeadImg) {
        this.fHeadImg = fHeadImg;
    }

    public String getCardState() {
        return cardState;
    }

    public void setCardState(String cardState) {
        this.cardState = cardState;
    }
}
