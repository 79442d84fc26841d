// Stand-in for Play Billing's QueryProductDetailsParams.Builder as R8 inlined its setProductList and
// build into app.process.DeferredAction 1 (the builder's list field and the params' constructor are
// private in the library): build() hands the checked list to the public builder.
package app.process

import com.android.billingclient.api.QueryProductDetailsParams

class ProductQueryBuilder(@JvmField val kind: Int) {
    /** The products, copied into the library's own immutable list. */
    @JvmField var productList: List<*>? = null

    fun build(): QueryProductDetailsParams =
        QueryProductDetailsParams.newBuilder()
            .setProductList(checkNotNull(productList).map { it as QueryProductDetailsParams.Product })
            .build()
}
