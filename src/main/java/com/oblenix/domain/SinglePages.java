package com.oblenix.domain;

/**
 * 单页内容 (a row of ak_Terminal_SinglePages; id is stored in the pid column).
 */
public class SinglePages {
    /**
     * Neither field has a setter; both are fixed by the constructor.
     */
    private String content;
    private String id;

    /**
     * Content comes first, then the id.
     */
    public SinglePages(String content, String id) {
        this.content = content;
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }
}
