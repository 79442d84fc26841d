/*
 * Shows whether premium is granted and offers purchase and restore buttons. onCreate binds the
 * toolbar, both texts and both buttons and tints them from ThemeColors. It wires
 * ActivityClickListener with code 0 on the purchase button, 1 on restore and 2 on toolbar
 * navigation. refreshState then sets texts and button states from one stored flag. It runs again
 * on every onResume, so a grant stored while the screen was hidden shows on return; all five views
 * are lateinit and must be bound before it runs.
 */
package at.solmerel.cydevex.lite.feature.premium

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import at.solmerel.cydevex.lite.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import insets.ViewHelper
import theming.ThemeColors
import ui.applyAccentTheme
import ui.setLightStatusBar

class PremiumInfoActivity : AppCompatActivity() {

    lateinit var toolbar: MaterialToolbar
    lateinit var statusTextView: TextView
    lateinit var thanksTextView: TextView
    lateinit var purchaseButton: MaterialButton
    lateinit var restoreButton: MaterialButton

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and setContentView so that whatever theme it sets is in
        // place when the layout inflates.
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium_info)

        toolbar = findViewById(R.id.toolbar)
        window.setLightStatusBar(true)
        ViewHelper.applyInsets(toolbar, null)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener(ActivityClickListener(this, 2))
        toolbar.setBackgroundColor(ThemeColors.primaryColor(this))
        statusTextView = findViewById(R.id.premiumInfoStatus)
        thanksTextView = findViewById(R.id.premiumThanks)
        purchaseButton = findViewById(R.id.btnPurchasePremium)
        restoreButton = findViewById(R.id.btnRestorePurchases)

        // Apply accent colors to buttons
        purchaseButton.backgroundTintList = ThemeColors.getPrimaryTintList(this)
        purchaseButton.setTextColor(getColor(R.color.text_on_accent))
        restoreButton.isVisible = true
        restoreButton.strokeColor = ThemeColors.getPrimaryTintList(this)
        restoreButton.setTextColor(ThemeColors.primaryColor(this))

        purchaseButton.setOnClickListener(ActivityClickListener(this, 0))

        restoreButton.setOnClickListener(ActivityClickListener(this, 1))

        // onResume follows onCreate, so at first start refreshState runs twice; both runs read the
        // same flag and give the same result.
        refreshState()
    }

    override fun onResume() {
        super.onResume()
        refreshState()
    }

    /**
     * The only input is the "premium_from_play" boolean in "cydevex_prefs"; a missing key counts
     * as not granted.
     */
    fun refreshState() {
        val grantedFromPlay = getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            .getBoolean("premium_from_play", false)
        // In the granted branch the restore button is not touched, so it keeps the visibility and
        // text set above and in the layout.
        if (grantedFromPlay) {
            statusTextView.text = getString(R.string.premium_info_status_granted)
            thanksTextView.isVisible = true
            purchaseButton.text = getString(R.string.premium_purchased)
            purchaseButton.isEnabled = false
        } else {
            statusTextView.text = getString(R.string.premium_info_status_pending)
            thanksTextView.isVisible = false
            purchaseButton.text = getString(R.string.premium_info_purchase)
            purchaseButton.isEnabled = true
            restoreButton.isVisible = true
            restoreButton.text = getString(R.string.premium_info_restore)
        }
    }
}
