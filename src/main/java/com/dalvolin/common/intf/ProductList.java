/*
 * Parses the pay server's product list from a JsonReader into Product objects and looks products
 * up by flag. parse walks the outer object and hands each array element to parseProduct, and both
 * move the same reader forward.
 */
package com.dalvolin.common.intf;

import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The pay server's product list: {"products": [{"productId": string, "flag": int, ...}, ...]}.
 */
public class ProductList {

    @NonNull
    private final List<Product> products;

    public ProductList(@NonNull List<Product> products) {
        this.products = products;
    }

    /** The first product with the given flag, or null. */
    @Nullable
    public Product findProduct(int flag) {
        // Linear scan in list order, so with duplicate flags the earliest parsed product wins; an
        // empty list gives null.
        for (Product product : products) {
            if (product.getFlag() == flag) {
                return product;
            }
        }
        return null;
    }

    @NonNull
    public static ProductList parse(@NonNull JsonReader reader) throws IOException {
        List<Product> products = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            // Only the products key is read; any other top-level value is skipped, and a missing
            // products key gives an empty list.
            if ("products".equals(reader.nextName())) {
                reader.beginArray();
                while (reader.hasNext()) {
                    products.add(parseProduct(reader));
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return new ProductList(products);
    }

    @NonNull
    private static Product parseProduct(@NonNull JsonReader reader) throws IOException {
        // A product without productId keeps null and one without flag keeps 0, so findProduct(3)
        // never matches it as the trial card.
        String productId = null;
        int flag = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("productId".equals(name)) {
                productId = reader.nextString();
            } else if ("flag".equals(name)) {
                flag = reader.nextInt();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return new Product(productId, flag);
    }
}
