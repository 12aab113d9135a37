/*
 * Reply to the records call; Jackson builds products from a JSON array through setProducts, one
 * Product per element.
 */
package au.com.sytario.bauer.reader.app.api;

import java.util.List;

public class GetRecordsResponse {

    private List<Product> products;

    public List<Product> getProducts() {
        return products;
    }

    @SuppressWarnings("unused")
    public void setProducts(List<Product> products) {
        this.products = products;
    }
}
