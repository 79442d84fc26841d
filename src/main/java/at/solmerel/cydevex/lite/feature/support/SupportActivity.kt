/*
 * Builds the support screen. It paints the toolbar with the accent colour and shows the Discord
 * join URL, a link page and a website as cards. Each card and copy-button click goes to a
 * SupportItemClickListener or SupportButtonListener that carries this activity and an integer
 * code. All wiring happens once in onCreate, and no state is kept in fields. The companion object
 * has helpers that append sections, fields and formatted timestamps to a StringBuilder.
 * copyToClipboard lets other code put text on the clipboard through this activity.
 */
package at.solmerel.cydevex.lite.feature.support

import android.content.ClipData
import android.content.ClipboardManager
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import at.solmerel.cydevex.lite.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import app.support2.SupportButtonListener
import app.support2.SupportItemClickListener
import theme.themeColor
import ui.applyAccentTheme
import ui.setLightStatusBar
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SupportActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support_tickets)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        window.setLightStatusBar(true)
        // Passing null removes any insets listener on the toolbar, so it returns to default inset
        // handling.
        toolbar?.let { ViewCompat.setOnApplyWindowInsetsListener(it, null) }
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // Apply accent color to the toolbar
        toolbar.setBackgroundColor(themeColor())

        // Black is only used as the status bar colour in the reflective call below.
        val iconColor = getColor(android.R.color.black)

        // Status bar color is set via reflection on versions that still support it
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // runCatching swallows any failure of the lookup or the invoke, so where the method is
            // missing the bar keeps its current colour.
            runCatching {
                Window::class.java
                    .getMethod("setStatusBarColor", Int::class.javaPrimitiveType)
                    .invoke(window, iconColor)
            }
        }

        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false

        val discordJoinUrl = getString(R.string.support_discord_join_url)

        // The accent tint for the card icons and copy buttons
        val accent = ColorStateList.valueOf(themeColor())

        // Title
        findViewById<TextView>(R.id.titleTheRootAccessRequired).apply {
            // The title view shows the Discord join URL itself, in the accent colour.
            text = discordJoinUrl
            setTextColor(themeColor())
        }
        // Card icons
        findViewById<ImageView>(R.id.iconDiscord).imageTintList = accent
        // This is the same copy button that gets its click listener further down.
        findViewById<ImageView>(R.id.btnCopyDiscord).imageTintList = accent

        // Card and copy button get the same URL, and only their codes (1 and 2) tell the two
        // listeners apart.
        findViewById<View>(R.id.cardDiscord).setOnClickListener(
            SupportItemClickListener(this@SupportActivity, discordJoinUrl, 1),
        )

        findViewById<ImageButton>(R.id.btnCopyDiscord).setOnClickListener(
            SupportItemClickListener(this@SupportActivity, discordJoinUrl, 2),
        )

        val linkUrl = getString(R.string.support_linkTree)
        findViewById<TextView>(R.id.linktreeText).text =
            linkUrl
                .removePrefix("https://")
                .removePrefix("http://")
                .removeSuffix("/")
        findViewById<View>(R.id.cardLinktree).setOnClickListener(
            SupportItemClickListener(this@SupportActivity, linkUrl, 3),
        )
        findViewById<ImageButton>(R.id.btnCopyLinkTree).apply {
            imageTintList = accent
            setOnClickListener(SupportItemClickListener(this@SupportActivity, linkUrl, 4))
        }
        val websiteUrl = getString(R.string.info_help_web_link)
        findViewById<TextView>(R.id.websiteText).text =
            websiteUrl
                .removePrefix("https://")
                .removePrefix("http://")
                .removeSuffix("/")
        findViewById<View>(R.id.cardWebsite).setOnClickListener(
            SupportItemClickListener(this@SupportActivity, websiteUrl, 5),
        )
        findViewById<ImageButton>(R.id.btnCopyWebsite).apply {
            imageTintList = accent
            setOnClickListener(SupportItemClickListener(this@SupportActivity, websiteUrl, 6))
        }

        // These two cards use SupportButtonListener with codes 2 and 0 and no URL.
        findViewById<View>(R.id.cardShareConfig).setOnClickListener(
            SupportButtonListener(this@SupportActivity, 2),
        )
        findViewById<View>(R.id.cardShowLogs).setOnClickListener(
            SupportButtonListener(this@SupportActivity, 0),
        )
        findViewById<MaterialButton>(R.id.btnJoinDiscord).setOnClickListener(
            SupportItemClickListener(this@SupportActivity, discordJoinUrl, 0),
        )
    }

    /**
     * Replaces the primary clip with a plain-text clip under the given label.
     */
    fun copyToClipboard(
        label: String,
        text: String,
    ) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
    }

    companion object {
        fun appendSection(
            title: String,
            sb: StringBuilder,
        ) {
            // For title Device this appends a newline, then [Device] and a newline. After a field
            // line that already ends in a newline, this leaves a blank line before the header.
            sb.append("\n").append("[").append(title).append("]\n")
        }

        fun appendField(
            sb: StringBuilder,
            label: String,
            value: Serializable?,
        ) {
            // Null, empty and whitespace-only values all print as a dash, so a value of three
            // spaces gives "label: -".
            val v = value?.toString()?.takeIf { !it.isBlank() } ?: "-"
            sb.append(label).append(": ").append(v).append("\n")
        }

        /**
         * Counts keys that begin with prefix. Keys a1, a2 and b with prefix a give 2, and an empty
         * prefix counts every key.
         */
        fun countMatchingKeys(
            entries: Map<String, *>,
            prefix: String,
        ): Int = entries.keys.count { it.startsWith(prefix) }

        /**
         * Zero or negative timestamps give a dash without formatting. Other values use the fixed
         * day-month-year pattern with the German locale, and any formatting failure also falls
         * back to a dash.
         */
        fun formatTimestamp(timestamp: Long): String =
            timestamp.takeIf { it > 0L }?.let {
                runCatching {
                    SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.GERMANY).format(Date(it))
                }.getOrDefault("-")
            } ?: "-"
    }
}
