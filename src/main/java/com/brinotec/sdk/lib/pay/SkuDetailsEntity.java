/*
 * Holds one product's display and price data: description, id, type, title, name, price amount,
 * currency code and a formatted price. It has only getters and setters with no checks, and
 * toString prints every field for logging.
 */
package com.brinotec.sdk.lib.pay;

public class SkuDetailsEntity {
    private String mDescription;
    private String mProductId;
    private String mProductType;
    private String mTitle;
    private String mName;
    /**
     * A boxed Long, so it stays null until set, and toString then prints null.
     */
    private Long mPriceAmountMicros;
    private String mPriceCurrencyCode;
    /**
     * Kept apart from the amount and currency; no setter derives one from the others.
     */
    private String mFormattedPrice;

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String mProductId) {
        this.mProductId = mProductId;
    }

    public String getProductType() {
        return mProductType;
    }

    public void setProductType(String mProductType) {
        this.mProductType = mProductType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public Long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public void setPriceAmountMicros(Long mPriceAmountMicros) {
        this.mPriceAmountMicros = mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public void setPriceCurrencyCode(String mPriceCurrencyCode) {
        this.mPriceCurrencyCode = mPriceCurrencyCode;
    }

    public String getFormattedPrice() {
        return mFormattedPrice;
    }

    public void setFormattedPrice(String mFormattedPrice) {
        this.mFormattedPrice = mFormattedPrice;
    }

    /**
     * Strings are wrapped in single quotes and the price amount is printed bare; fields that were
     * never set appear as null.
     */
    @Override
    public String toString() {
        return "SkuDetailsEntity{" +
                "mDescription='" + mDescription + '\'' +
                ", mProductId='" + mProductId + '\'' +
                ", mProductType='" + mProductType + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mName='" + mName + '\'' +
                ", mPriceAmountMicros=" + mPriceAmountMicros +
                ", mPriceCurrencyCode='" + mPriceCurrencyCode + '\'' +
                ", mFormattedPrice='" + mFormattedPrice + '\'' +
                '}';
    }
}
