// Stand-in for Stripe's compiled list-items lambda of the saved-payment-method tab layout.
package com.stripe.android.paymentsheet.ui

class `SavedPaymentMethodTabLayoutUIKt$SavedPaymentMethodTabLayoutUI$6$invoke$lambda$4$lambda$3$$inlined$items$default$2`
