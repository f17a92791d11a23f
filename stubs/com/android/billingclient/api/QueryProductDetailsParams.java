// Stand-in for com.android.billingclient.api.QueryProductDetailsParams (Play Billing Library): keeps
// the first product's id.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    final String productId;

    QueryProductDetailsParams(String productId) {
        this.productId = productId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productId;

        public Builder setProductList(List<Product> productList) {
            // Only the first product's id is kept, so the stub answers for that product alone; the
            // library queries every product in the list.
            productId = productList.get(0).productId;
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(productId);
        }
    }

    public static class Product {
        final String productId;

        Product(String productId) {
            this.productId = productId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private String productId;

            public Builder setProductId(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                return this;
            }

            public Product build() {
                return new Product(productId);
            }
        }
    }
}
