/*
 * Serializable subscription plan as received from the server: name, SKU, features, period and the
 * ids of the cities it covers, plus a base price, a renewal price and a sale price for each. The
 * four sale-window setters accept a string of milliseconds since the epoch and store it as a Date,
 * while their getters return that Date, so setter and getter types differ. Prices stay as unparsed
 * strings.
 */
package com.prilario.guides.app.model;

import java.io.Serializable;
import java.util.Date;

public class Subscription implements Serializable {

    String _id;
    public String name;
    public String price;
    public String price_sale;
    public String price_renew;
    public String price_renew_sale;
    public String sku;
    /**
     * Each sale window is a pair of Dates; both stay null until a setter below or a direct
     * assignment to the public field fills them.
     */
    public Date price_sale_from,price_sale_to;
    public Date price_renew_sale_from,price_renew_sale_to;
    public String features;
    public String period;
    /**
     * The array is stored and returned as the same reference, so later changes made through it
     * show up here.
     */
    public String[] city_ids;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice_sale() {
        return price_sale;
    }

    public void setPrice_sale(String price_sale) {
        this.price_sale = price_sale;
    }

    public Date getPrice_sale_from() {
        return price_sale_from;
    }

    public void setPrice_sale_from(String price_sale_from) {
        // Long.valueOf rejects null and non-numeric text with NumberFormatException, which leaves
        // the previous Date in place; for example, "1500" stores a Date 1.5 seconds after the
        // epoch.
        Long lPriceSaleFrom = Long.valueOf(price_sale_from);
        this.price_sale_from = new Date(lPriceSaleFrom);
    }

    public Date getPrice_sale_to() {
        return price_sale_to;
    }

    public void setPrice_sale_to(String price_sale_to) {
        Long lPriceSaleTo = Long.valueOf(price_sale_to);
        this.price_sale_to = new Date(lPriceSaleTo);
    }

    public String getPrice_renew() {
        return price_renew;
    }

    public void setPrice_renew(String price_renew) {
        this.price_renew = price_renew;
    }

    public String getPrice_renew_sale() {
        return price_renew_sale;
    }

    public void setPrice_renew_sale(String price_renew_sale) {
        this.price_renew_sale = price_renew_sale;
    }

    public Date getPrice_renew_sale_from() {
        return price_renew_sale_from;
    }

    public void setPrice_renew_sale_from(String price_renew_sale_from) {

        // Parses the same way as the sale-window setters: epoch milliseconds given as text, with
        // NumberFormatException on anything else.
        Long lPriceRenewSaleFrom = Long.valueOf(price_renew_sale_from);
        this.price_renew_sale_from = new Date(lPriceRenewSaleFrom);
    }

    public Date getPrice_renew_sale_to() {
        return price_renew_sale_to;
    }

    public void setPrice_renew_sale_to(String price_renew_sale_to) {
        Long lPriceRenewSaleTo = Long.valueOf(price_renew_sale_to);
        this.price_renew_sale_to = new Date(lPriceRenewSaleTo);
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String[] getCity_ids() {
        return city_ids;
    }

    public void setCity_ids(String[] city_ids) {
        this.city_ids = city_ids;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
