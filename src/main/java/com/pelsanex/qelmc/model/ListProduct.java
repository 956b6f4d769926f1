package com.pelsanex.qelmc.model;

/* common data structure for products shown in a list */
public interface ListProduct {

    /* return the bar code of the product */
    public String getEan();

    /* return primary (first) text line for this item (label of product) */
    public String getLabel();

    /*
    return secondary (second) line text for this item
    This can be any object (e.g. Date, float etc.) and the item view will ask for conversion
     */
    public Object getSecondaryLabel();
}
