/*
 * Wrapper whose single JSON key, products, holds the list of ComparedProduct items; the Java
 * accessors use the longer name ComparedProducts, and the setter stores the list reference as
 * given.
 */
package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ComparedProducts {

    @JsonIgnore
    private List<ComparedProduct> products;

    @JsonProperty("products")
    public List<ComparedProduct> getComparedProducts() {
        return products;
    }

    @JsonProperty("products")
    public void setComparedProducts(List<ComparedProduct> categoryProducts){
        this.products = categoryProducts;
    }

}
