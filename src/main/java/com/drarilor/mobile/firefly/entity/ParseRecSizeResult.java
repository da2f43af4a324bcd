/*
 * Holds five string properties, Name, Index, Size, FramRate and Type, through getters and setters,
 * and toString prints all of them on one bracketed line.
 */
package com.drarilor.mobile.firefly.entity;

public class ParseRecSizeResult {

    /**
     * The fields are capitalized, so each setter assigns without this; field and parameter names
     * differ only by case.
     */
    private String Name;
    private String Index;
    private String Size;
    private String FramRate;
    private String Type;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getIndex() {
        return Index;
    }

    public void setIndex(String index) {
        Index = index;
    }

    public String getSize() {
        return Size;
    }

    public void setSize(String size) {
        Size = size;
    }

    public String getFramRate() {
        return FramRate;
    }

    public void setFramRate(String framRate) {
        FramRate = framRate;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    @Override
    public String toString() {
        return "ParseRecSizeResult [Name=" + Name + ", Index=" + Index + ", Size=" + Size + ", FramRate=" + FramRate + ", Type="
                + Type + "]";
    }


}
