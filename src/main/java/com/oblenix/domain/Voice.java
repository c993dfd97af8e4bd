package com.oblenix.domain;

/**
 * 语音播报配置, one Voice element of voice.xml (see ReadXml). Unset fields stay the empty
 * string literal: the card screens skip a voice whose begin or end is that "" (they compare
 * with !=), so entries without a time window (type1, type2) are never spoken as greetings.
 */
public class Voice {
    private String type = "";//学生 / 其他人员类型, type1 非接管语音, type2 生日语音
    private String begin = "";//开始时间 HH:mm:ss
    private String end = "";//结束时间 HH:mm:ss
    private String temp = "";//播报模板, %NAME% %CLASS%

    public Voice() {

    }

    public String getType() {
        return type;
    }

    /**
     * ReadXml fills fields through these setXxx(String) methods, matched by reflection to the
     * Type, Begin, End and Temp tags. Renaming a setter stops its tag from being read.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getBegin() {
        return begin;
    }

    public void setBegin(String begin) {
        this.begin = begin;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }
}
