/*
 * Holds a product price as a display string, a currency code and a long amount. The getters turn
 * the amount into decimal strings by dividing it by 1,000,000. The setters replace each value with
 * no check.
 */
package com.brarilor.mobile.mindmathtricks.dao;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Price {

    private long priceLong;
    private String priceString;
    private String currency;

    public Price(String priceString, long priceLong, String currency) {
        this.priceString = priceString;
        this.priceLong = priceLong;
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPrice() {
        // Rounds half-even to two places. Example: 4990000 gives 4.99, and 1234567 gives 1.23.
        return new BigDecimal(priceLong).divide(new BigDecimal(1000000), 2, RoundingMode.HALF_EVEN).toString();
    }

    public long getPriceLong() {
        return priceLong;
    }

    public String getPricePerMonth(int months){
        // Division by 1,000,000 always ends exactly, so only the split across months rounds to two
        // places. Example: 11990000 over 12 months is 0.99916…, which gives 1.00. A months value
        // of 0 throws ArithmeticException.
        return new BigDecimal(priceLong).divide(new BigDecimal(1000000)).divide(new BigDecimal(months), 2, RoundingMode.HALF_EVEN).toString();
    }

    public String getPriceString() {
        return priceString;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPriceLong(long priceLong) {
        this.priceLong = priceLong;
    }

    public void setPriceString(String priceString) {
        this.priceString = priceString;
    }
}
