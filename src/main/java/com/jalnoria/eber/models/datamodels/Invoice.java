package com.jalnoria.eber.models.datamodels;

/**
 * One row of a trip invoice (title, sub title and formatted price); built by
 * ResponseParser.getInvoiceItems, not read from JSON.
 */
public class Invoice {

    private String title;

    private String subTitle;

    /**
     * Already formatted text, not a number. The no-argument constructor leaves it and both titles
     * null until the setters run.
     */
    private String price;

    public Invoice() {
    }

    public Invoice(String title, String subTitle, String price) {
        this.title = title;
        this.subTitle = subTitle;
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
