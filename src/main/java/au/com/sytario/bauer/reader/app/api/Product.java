/*
 * One product record, filled by Jackson from the records reply and by ProductDatabase from a table
 * row, and written back by saveProducts. Every field is kept as a string, so prices are never
 * parsed as numbers.
 */
package au.com.sytario.bauer.reader.app.api;

public class Product {

    @SuppressWarnings("unused")
    public String getActive() {
        return active;
    }

    @SuppressWarnings("unused")
    public String getBarcode() {
        return barcode;
    }

    @SuppressWarnings("unused")
    public String getIssue() {
        return issue;
    }

    /**
     * Jackson derives the property name nz_price from this accessor pair, which matches the
     * nz_price column.
     */
    @SuppressWarnings("unused")
    public String getNz_price() {
        return nz_price;
    }

    @SuppressWarnings("unused")
    public String getPrice() {
        return price;
    }

    @SuppressWarnings("unused")
    public String getTitle() {
        return title;
    }

    @SuppressWarnings("unused")
    public void setActive(String active) {
        this.active = active;
    }

    @SuppressWarnings("unused")
    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    @SuppressWarnings("unused")
    public void setIssue(String issue) {
        this.issue = issue;
    }

    @SuppressWarnings("unused")
    public void setNz_price(String nz_price) {
        this.nz_price = nz_price;
    }

    @SuppressWarnings("unused")
    public void setPrice(String price) {
        this.price = price;
    }

    @SuppressWarnings("unused")
    public void setTitle(String title) {
        this.title = title;
    }

    private String barcode;
    private String price;
    private String title;
    private String nz_price;
    private String issue;
    /**
     * Only saveProducts reads active: exactly the string 1 keeps the row, and anything else, null
     * included, deletes it. The value itself is never stored.
     */
    private String active;

    /**
     * price is labelled au_price here, and active is left out.
     */
    @Override
    public String toString() {
        return "Product{" +
                "barcode='" + barcode + '\'' +
                ", au_price='" + price + '\'' +
                ", title='" + title + '\'' +
                ", issue='" + issue + '\'' +
                ", nz_price='" + nz_price + '\'' +
                '}';
    }
}
