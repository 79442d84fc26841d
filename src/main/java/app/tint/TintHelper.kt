/*
 * Recolors an activity's views and its dialogs from one app color to the user's accent color, but
 * only while the custom theme mode is active. Each entry point reads the accent and the base color
 * and hands them to tintViewRecursive. That method walks the view tree, swaps any color that
 * isSimilarColor finds close to the base, and for some widget types sets the tint outright.
 * Because views are inflated or redrawn later, tintActivity and tintDialog schedule delayed repeat
 * passes, and tintActivity also adds a layout listener. EditTexts get focus and text listeners
 * that keep the cursor and highlight tinted; weak maps track those listeners, and detach listeners
 * remove them, so each is installed once per attachment.
 */
package app.tint

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.CheckedTextView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout

import androidx.core.graphics.ColorUtils

import com.google.android.material.progressindicator.BaseProgressIndicator

import theme.accentColor

import java.util.WeakHashMap

import kotlin.math.abs
import kotlin.math.min

/**
 * Stateless apart from the four weak maps below, which are shared by tintActivity,
 * installEditTextTint and the two attach listeners.
 */
object TintHelper {

    // The app color that the tint replaces
    private const val BASE_COLOR_RES = 2131099675

    /**
     * Re-tints the cursor and highlight after every edit. The tint is a var so a later
     * installEditTextTint call can change it in place without adding a second watcher.
     */
    private class DelayedTextWatcher(
        val editText: EditText,
        var tint: Int
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            try {
                // Posting defers the re-tint until the current text change has finished being
                // processed.
                editText.post { tintCursorAndHighlight(editText, tint) }
            } catch (_: Throwable){}
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int){}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int){}
    }

    /**
     * Holds at most one layout listener per activity. ViewAttachListener removes the entry when
     * the content root detaches, and the weak keys also let entries vanish once an activity is
     * collected.
     */
    val activityListeners = WeakHashMap<Activity, ViewTreeObserver.OnGlobalLayoutListener>()
    /**
     * True while an EditText already has its listeners installed. EditTextAttachListener removes
     * the entry on detach.
     */
    val focusedEditTexts = WeakHashMap<EditText, Boolean>()
    val focusListeners = WeakHashMap<EditText, ViewTreeObserver.OnGlobalFocusChangeListener>()
    val textWatchers   = WeakHashMap<EditText, TextWatcher>()

    /**
     * Main entry for an activity: one immediate pass over the content root, four delayed passes,
     * and a layout listener that keeps re-tinting. Base and tint are read here for the delayed
     * passes, so those passes use the accent as it was at this call.
     */
    @JvmStatic
    fun tintActivity(activity: Activity){
        if(!isCustomTheme(activity)) return
        val root = activity.findViewById<View>(android.R.id.content)
        root ?: return
        tintActivityView(activity, root)
        val tint = activity.accentColor()
        val base = activity.getColor(BASE_COLOR_RES)

        // Delayed passes at 80, 240, 500 and 900 ms catch views that are added or restyled after
        // the first pass.
        listOf(80L,240L,500L,900L).forEach { d ->
            root.postDelayed({ tintViewRecursive(root, base, tint) }, d)
        }

        // This adds at most one layout listener per activity. The listener keeps the base from the
        // first call until the root detaches and the entry is removed, and reads the current tint.
        if(!activityListeners.containsKey(activity)){
            // Re-applies the tint after every layout, at most once per posted pass
            var pending = false
            // The pending flag merges any number of layout callbacks before the posted pass runs
            // into a single tree walk. For example, five layouts in one frame cause one walk.
            val watcher = ViewTreeObserver.OnGlobalLayoutListener {
                if(!pending){
                    pending = true
                    root.post {
                        pending = false
                        tintViewRecursive(root, base, activity.accentColor())
                    }
                }
            }
            root.viewTreeObserver.addOnGlobalLayoutListener(watcher)
            activityListeners[activity] = watcher
            // Once the root detaches, the listener and the map entry are removed, so a later
            // tintActivity call installs a fresh one.
            root.addOnAttachStateChangeListener(
                ViewAttachListener(activity, root, watcher)
            )
        }
    }

    /** Re-tints the activity that [context] belongs to. */
    @JvmStatic
    fun update(context: Context) {
        // Does nothing when no Activity is found in the context's wrapper chain.
        findActivity(context)?.let { tintActivity(it) }
    }

    /**
     * Tints one subtree with the current accent and base. This is used for dialog windows, list
     * rows and single children as well as for activity roots.
     */
    @JvmStatic
    fun tintActivityView(activity: Activity, view: View){
        if(!isCustomTheme(activity)) return
        val tint = activity.accentColor()
        val base = activity.getColor(BASE_COLOR_RES)
        tintViewRecursive(view, base, tint)
    }

    /**
     * Decides whether other counts as the base color target. Alpha is ignored and an exact RGB
     * match always passes. Otherwise target must have saturation of at least 0.12, the hues must
     * be within 35 degrees, and the RGB distance must be at most 120. Example: target (200,0,0)
     * and other (150,20,10) give hues 0 and about 4.3, and a squared distance of
     * 2500+400+100=3000, which is at most 14400, so the result is true.
     */
    fun isSimilarColor(target: Int, other: Int): Boolean {
        val a = ColorUtils.setAlphaComponent(target, 255)
        val b = ColorUtils.setAlphaComponent(other, 255)
        if(a == b) return true
        val hsvA = FloatArray(3)
        val hsvB = FloatArray(3)
        android.graphics.Color.colorToHSV(a, hsvA)
        android.graphics.Color.colorToHSV(b, hsvB)
        // A near-grey target returns false here, so a grey base matches only itself exactly.
        if (hsvA[1] < 0.12f) return false
        // Hue difference wraps around the circle, so 350 and 10 differ by 20, not 340.
        val hDiff = abs(hsvA[0] - hsvB[0]).let { d -> min(d, 360f - d) }
        if (hDiff > 35f) return false
        val dr = android.graphics.Color.red(a) - android.graphics.Color.red(b)
        val dg = android.graphics.Color.green(a) - android.graphics.Color.green(b)
        val db = android.graphics.Color.blue(a) - android.graphics.Color.blue(b)
        return (dr*dr + dg*dg + db*db) <= 14400
    }

    /**
     * First checks the three generic background forms on every view. Then it runs at most one
     * type-specific branch, where the first matching type wins, and finally recurses into
     * children. Branch order matters: EditText comes before TextView, SeekBar and
     * BaseProgressIndicator before ProgressBar, SwitchCompat before CompoundButton, and
     * MaterialButton and Chip before the TextView and CompoundButton branches they would also
     * match.
     */
    @JvmStatic
    fun tintViewRecursive(view: View, match: Int, tint: Int){
        val bgTint = view.backgroundTintList
        if(bgTint != null && isSimilarColor(bgTint.defaultColor, match)){
            view.backgroundTintList = ColorStateList.valueOf(tint)
        }

        val bgColor = view.background as? ColorDrawable
        if(bgColor != null && isSimilarColor(bgColor.color, match)){
            view.setBackgroundColor(tint)
        }

        (view.background as? GradientDrawable)?.let { gd ->
            val cl = gd.color?.defaultColor
            if(cl != null && isSimilarColor(cl, match)){
                gd.setColor(tint)
            }
        }

        // In contrast to most branches, the EditText branch sets the background tint and the
        // cursor without checking for a match against the base.
        when(view){
            is EditText -> {
                try {
                    view.backgroundTintList = ColorStateList.valueOf(tint)
                    view.background?.let { d ->
                        val dd = d.mutate()
                        dd.setTint(tint)
                        view.background = dd
                    }
                    tintCursorAndHighlight(view, tint)
                    installEditTextTint(view, tint)
                } catch(_: Throwable){}
            }
            is MaterialToolbar -> {
                val current = (view.background as? ColorDrawable)?.color
                // A toolbar whose background is not a ColorDrawable (current is null) is also
                // given the tint.
                if(current == null || isSimilarColor(current, match)){
                    view.setBackgroundColor(tint)
                }
            }
            is BottomNavigationView -> {
                // The item icon and text lists are each rebuilt by retintStateList only when their
                // checked or default color matches.
                view.itemIconTintList = retintStateList(view.itemIconTintList, tint, match)
                view.itemTextColor = retintStateList(view.itemTextColor, tint, match)
            }
            is MaterialButton -> {
                val bg = view.backgroundTintList?.defaultColor
                val bgIs = bg != null && isSimilarColor(bg, match)
                if(bgIs){
                    view.backgroundTintList = ColorStateList.valueOf(tint)
                }
                val strokeColor = view.strokeColor
                if(strokeColor != null && isSimilarColor(strokeColor.defaultColor, match)){
                    view.strokeColor = ColorStateList.valueOf(tint)
                }
                // An outlined button with no stroke color gets the tint as its stroke.
                if(view.strokeWidth > 0 && view.strokeColor == null){
                    view.strokeColor = ColorStateList.valueOf(tint)
                }
                val txtIs = isSimilarColor(view.currentTextColor, match)
                // Read again after the possible change above, so a matched fill now reports the
                // tint.
                val cardColor = view.backgroundTintList?.defaultColor ?: bg ?: Color.TRANSPARENT
                val cardTranslucent = view.strokeWidth > 0 && Color.alpha(cardColor) < 24
                when {
                    // A filled button counts as tinted when its fill alpha is above 24 and either
                    // it matched or it already equals the tint, so repeat passes still set its
                    // text. The second case covers text that matched and outlined buttons whose
                    // fill alpha is below 24; the third retints only a matching icon.
                    Color.alpha(cardColor) > 24 && (bgIs || isSimilarColor(cardColor, tint)) -> {
                        // Text and icon on a tinted fill become black or white, picked by
                        // comparing the contrast for each one against the tint.
                        val accessible = if(ColorUtils.calculateContrast(Color.BLACK, tint) >= ColorUtils.calculateContrast(Color.WHITE, tint)) Color.BLACK else Color.WHITE
                        view.setTextColor(accessible)
                        view.iconTint = ColorStateList.valueOf(accessible)
                    }
                    txtIs || cardTranslucent -> {
                        view.setTextColor(tint)
                        view.iconTint = ColorStateList.valueOf(tint)
                    }
                    view.iconTint != null && isSimilarColor(view.iconTint!!.defaultColor, match) -> {
                        view.iconTint = ColorStateList.valueOf(tint)
                    }
                }
            }
            is FloatingActionButton -> {
                val bg = view.backgroundTintList?.defaultColor
                if(bg != null && isSimilarColor(bg, match)){
                    view.backgroundTintList = ColorStateList.valueOf(tint)
                }
                val iconTint = view.imageTintList?.defaultColor
                if(iconTint != null && isSimilarColor(iconTint, match)){
                    view.imageTintList = ColorStateList.valueOf(tint)
                }
            }
            is MaterialCardView -> {
                val card = view.cardBackgroundColor?.defaultColor
                if(card != null && isSimilarColor(card, match)){
                    view.setCardBackgroundColor(tint)
                }
                val stroke = view.strokeColorStateList?.defaultColor
                if(stroke != null && isSimilarColor(stroke, match)){
                    view.setStrokeColor(ColorStateList.valueOf(tint))
                }
            }
            is Chip -> {
                val bg = view.chipBackgroundColor?.defaultColor
                if(bg != null && isSimilarColor(bg, match)){
                    view.chipBackgroundColor = ColorStateList.valueOf(tint)
                }
                val stroke = view.chipStrokeColor?.defaultColor
                if(stroke != null && isSimilarColor(stroke, match)){
                    view.chipStrokeColor = ColorStateList.valueOf(tint)
                }
                val icon = view.chipIconTint?.defaultColor
                if(icon != null && isSimilarColor(icon, match)){
                    view.chipIconTint = ColorStateList.valueOf(tint)
                }
                val text = view.currentTextColor
                if(isSimilarColor(text, match)){
                    view.setTextColor(tint)
                }
            }
            is TextInputLayout -> {
                // Force box stroke colors for focused/hovered/enabled/disabled states
                try {
                    // ColorStateList takes the first state set that matches, so focused comes
                    // before hovered, plain enabled comes next, and disabled comes last.
                    val states = arrayOf(
                        intArrayOf(android.R.attr.state_enabled, android.R.attr.state_focused),
                        intArrayOf(android.R.attr.state_enabled, android.R.attr.state_hovered),
                        intArrayOf(android.R.attr.state_enabled),
                        intArrayOf(-android.R.attr.state_enabled)
                    )
                    // Alphas 204, 170 and 85 are about 80%, 67% and 33% of the tint.
                    val colors = intArrayOf(
                        tint,
                        ColorUtils.setAlphaComponent(tint, 204),
                        ColorUtils.setAlphaComponent(tint, 170),
                        ColorUtils.setAlphaComponent(tint, 85)
                    )
                    view.setBoxStrokeColorStateList(ColorStateList(states, colors))
                } catch(_: Throwable){}
                // Ensure legacy stroke color also tinted
                try { view.setBoxStrokeColor(tint) } catch(_: Throwable){}
                // Label text (hint) color
                val hintColor = ColorStateList.valueOf(tint)
                try { view.setHintTextColor(hintColor) } catch(_: Throwable){}
                try { view.setDefaultHintTextColor(hintColor) } catch(_: Throwable){}
                // Start/end icon tint
                view.setStartIconTintList(hintColor)
                view.setEndIconTintList(hintColor)
                // Try 'setEndIconRippleColor' via reflection if it exists
                try {
                    val ripple = ColorUtils.setAlphaComponent(tint, 51)
                    // Looked up by name with a single ColorStateList parameter. If the method is
                    // absent, method is null and nothing is called.
                    val method = view.javaClass.methods.firstOrNull { m -> m.name == "setEndIconRippleColor" && m.parameterTypes.size == 1 && m.parameterTypes[0] == ColorStateList::class.java }
                    method?.invoke(view, ColorStateList.valueOf(ripple))
                } catch(_: Throwable){}
                try {
                    val edit = view.editText
                    if(edit != null){
                        tintCursorAndHighlight(edit, tint)
                        installEditTextTint(edit, tint)
                    }
                } catch(_: Throwable){}
            }
            is BaseProgressIndicator<*> -> {
                try { view.setIndicatorColor(tint) } catch(_: Throwable){}
            }
            is SeekBar -> {
                val progr = view.progressTintList?.defaultColor
                if(progr != null && isSimilarColor(progr, match)){
                    view.progressTintList = ColorStateList.valueOf(tint)
                    // The thumb is tinted only when the progress tint matched, so thumb and
                    // progress stay paired.
                    view.thumbTintList    = ColorStateList.valueOf(tint)
                }
            }
            is ProgressBar -> {
                val pt = view.progressTintList?.defaultColor
                if(pt != null && isSimilarColor(pt, match)){
                    view.progressTintList = ColorStateList.valueOf(tint)
                }
                val inc = view.indeterminateTintList?.defaultColor
                if(inc != null && isSimilarColor(inc, match)){
                    view.indeterminateTintList = ColorStateList.valueOf(tint)
                }
            }
            is SwitchCompat -> {
                // Switches always get the built lists, without checking for a match.
                view.thumbTintList = makeThumbTintList(tint)
                view.trackTintList = makeTrackTintList(tint)
            }
            is CompoundButton -> {
                // Disable Material theme colors if the view supports it
                try {
                    // Called through reflection only on classes that have this method, so that the
                    // button tint set below is not overridden by Material theme colors.
                    val m = view.javaClass.methods.firstOrNull { mm -> mm.name == "setUseMaterialThemeColors" && mm.parameterTypes.size == 1 && mm.parameterTypes[0] == java.lang.Boolean.TYPE }
                    m?.invoke(view, false)
                } catch(_: Throwable){}
                // Every other CompoundButton's button tint is set without checking for a match.
                view.buttonTintList = ColorStateList.valueOf(tint)
            }
            is ImageView -> {
                val tintCl = view.imageTintList?.defaultColor
                if(tintCl != null && isSimilarColor(tintCl, match)){
                    view.imageTintList = ColorStateList.valueOf(tint)
                }
                // The entry name of the view's id, or an empty string when it has no id or the
                // lookup throws.
                val resName = try {
                    if(view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("")
                    else ""
                } catch(_: Throwable){ "" }
                val looksLikeIcon = view.id == android.R.id.icon || resName.contains("icon", true)
                // A view treated as an icon is tinted when it has a drawable and already has some
                // tint list, whatever that tint's color.
                if(looksLikeIcon && view.drawable != null && view.imageTintList != null){
                    view.imageTintList = ColorStateList.valueOf(tint)
                }

                // Legacy drawables: a color filter close to match is replaced
                val cf = try {
                    // The first declared int field of the filter's class is taken as its color. If
                    // there is none, or if reflection fails, cf is null and the filter is left
                    // unchanged.
                    view.colorFilter?.let { f ->
                        // Android does not expose the filter's color, so it is read by reflection
                        f::class.java.declaredFields.firstOrNull { it.type == Int::class.javaPrimitiveType || it.type == Int::class.javaObjectType }?.let { fld ->
                            fld.isAccessible = true
                            fld.getInt(f)
                        }
                    }
                } catch(_: Throwable){ null }
                if(cf != null && isSimilarColor(cf, match)){
                    view.setColorFilter(tint, PorterDuff.Mode.SRC_IN)
                }
            }
            is TextView -> {
                if(view !is MaterialButton){
                    val txtColor = view.currentTextColor
                    if(isSimilarColor(txtColor, match)){
                        view.setTextColor(tint)
                    }
                }
                // Any URLSpan in the text makes the link color the tint, even when the old link
                // color did not match.
                val hasLinks = (view.text is Spanned) && (view.text as Spanned).getSpans(0, view.text.length, URLSpan::class.java).isNotEmpty()
                val linkColors = view.linkTextColors?.defaultColor
                if(hasLinks || (linkColors!=null && isSimilarColor(linkColors, match))){
                    view.setLinkTextColor(tint)
                }
                val compoundTint = view.compoundDrawableTintList?.defaultColor
                if(compoundTint != null && isSimilarColor(compoundTint, match)){
                    view.compoundDrawableTintList = ColorStateList.valueOf(tint)
                }
                // Both the absolute and the relative compound drawable arrays are passed through.
                // Null entries are skipped inside tintCompoundDrawable.
                view.compoundDrawables.forEach { d -> tintCompoundDrawable(match, view, tint, d) }
                view.compoundDrawablesRelative.forEach { d -> tintCompoundDrawable(match, view, tint, d) }
                // CheckedTextView
                if(view is CheckedTextView){
                    try {
                        // Tints the check mark drawable, if there is one
                        view.checkMarkDrawable?.let { cd ->
                            val m = cd.mutate()
                            m.setTint(tint)
                            view.checkMarkDrawable = m
                        }
                        try { view.checkMarkTintList = ColorStateList.valueOf(tint) } catch(_: Throwable){}
                    } catch(_: Throwable){}
                }
            }
        }

        // Children
        if(view is ViewGroup){
            // Children are visited after the parent, so each child sees any change made to the
            // parent first.
            for(i in 0 until view.childCount){
                tintViewRecursive(view.getChildAt(i), match, tint)
            }
        }
    }

    /**
     * Returns the list unchanged when neither its checked nor its default color matches. Otherwise
     * it returns a new two-state list: checked becomes the tint and unchecked keeps its old color.
     * Any other states of the original are not carried over.
     */
    fun retintStateList(list: ColorStateList?, tint: Int, match: Int): ColorStateList? {
        if(list == null) return null
        val checked = intArrayOf(android.R.attr.state_checked)
        val unchecked = intArrayOf(-android.R.attr.state_checked)
        val checkedColor = list.getColorForState(checked, list.defaultColor)
        val uncheckedColor = list.getColorForState(unchecked, list.defaultColor)
        val needs = isSimilarColor(checkedColor, match) || isSimilarColor(list.defaultColor, match)
        if(!needs) return list
        val states = arrayOf(checked, unchecked)
        val colors = intArrayOf(tint, uncheckedColor)
        return ColorStateList(states, colors)
    }

    /**
     * Tints the drawable's mutated copy in place and leaves the drawable slot on the TextView
     * unchanged.
     */
    fun tintCompoundDrawable(match: Int, tv: TextView, tint:Int, d: android.graphics.drawable.Drawable?){
        // The filter color is read through reflection, as in the ImageView branch. It is null when
        // there is no drawable, no filter or no int field.
        val legacyMatch = d?.let {
            if(it.colorFilter != null){
                try {
                    val f = it.colorFilter
                    val field = f?.javaClass?.declaredFields?.firstOrNull { fld -> fld.type == Int::class.javaPrimitiveType || fld.type == Int::class.javaObjectType }
                    if(field != null){ field.isAccessible = true; (field.getInt(f) ) } else null
                } catch(_: Throwable){ null }
            } else null
        }
        // Because && binds tighter than ||, this means: either the legacy filter color matches, or
        // the TextView's compound tint list has a matching default.
        val shouldTint = legacyMatch != null && isSimilarColor(legacyMatch, match) || (tv.compoundDrawableTintList?.defaultColor?.let { isSimilarColor(it, match) } == true)
        if(d != null && shouldTint){
            d.mutate().setTint(tint)
        }
    }

    /**
     * Re-tints the cursor whenever focus moves to the target or to a view inside it. This catches
     * cursor drawables that are rebuilt on focus.
     */
    private class FocusChangeListener(
        private val target: EditText,
        var tint: Int
    ) : ViewTreeObserver.OnGlobalFocusChangeListener {
        override fun onGlobalFocusChanged(
            oldFocus: View?,
            newFocus: View?
        ) {
            try {
                // A null window token means the field is not attached, so focus changes elsewhere
                // in the tree are ignored.
                val attached = target.windowToken != null
                if(attached && (newFocus === target || target.hasFocus())){
                    tintCursorAndHighlight(target, tint)
                }
            } catch(_: Throwable){}
        }
    }

    /**
     * Adds the deferred cursor passes, the global focus listener, the text watcher and a detach
     * listener to the EditText.
     */
    @JvmStatic
    fun installEditTextTint(editText: EditText, tint:Int){
        // Sets up once per EditText until it detaches; a later call only hands the new tint to its
        // listeners. The detach listener clears this flag so a reattached field is set up again.
        if(focusedEditTexts[editText]==true){
            (textWatchers[editText] as? DelayedTextWatcher)?.tint = tint
            (focusListeners[editText] as? FocusChangeListener)?.tint = tint
            return
        }
        // The flag is set before the listeners are added, so a re-entrant call during setup takes
        // the early-return path.
        focusedEditTexts[editText]=true
        // Deferred passes
        listOf(0L,60L,160L,360L,700L,1200L).forEach { d ->
            editText.postDelayed({ tintCursorAndHighlight(editText, tint) }, d)
        }
        val listener = FocusChangeListener(editText, tint)
        try {
            editText.viewTreeObserver.addOnGlobalFocusChangeListener(listener)
            focusListeners[editText] = listener
        } catch(_: Throwable){}
        // Watcher that re-applies the tint after text changes
        val watcher = DelayedTextWatcher(editText, tint)
        try {
            editText.addTextChangedListener(watcher)
            textWatchers[editText] = watcher
        } catch(_: Throwable){}
        editText.addOnAttachStateChangeListener(EditTextAttachListener(editText))
    }

    /**
     * Sets the highlight to the tint at alpha 68 (about 27%) and replaces the cursor with a solid
     * tint bar.
     */
    @JvmStatic
    fun tintCursorAndHighlight(editText: EditText, tint:Int){
        // Translucent highlight in the tint color
        try { editText.highlightColor = ColorUtils.setAlphaComponent(tint, 68) } catch(_: Throwable){}
        try { editText.context } catch(_: Throwable){}

        val gd = android.graphics.drawable.GradientDrawable().apply {
            setColor(tint)
            val dens = editText.resources.displayMetrics.density
            // Cursor size: about 2dp wide and 24dp tall
            val w = (2f * dens).toInt().coerceAtLeast(1)
            // At density 3.0 this gives a cursor bar 6 px wide and 72 px tall. The floor of 1 px
            // keeps both sides non-zero at very low densities.
            val h = (24f * dens).toInt().coerceAtLeast(1)
            setSize(w, h)
        }

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
            try { editText.setTextCursorDrawable(gd) } catch(_: Throwable){}
            editText.invalidate()
        } else {
            // Before API 29 the call goes through reflection
            try {
                // The public lookup is tried first, then the declared one made accessible. If both
                // fail, the exceptions are swallowed and the cursor keeps its old drawable.
                val m = TextView::class.java.getMethod("setTextCursorDrawable", Drawable::class.java)
                m.invoke(editText, gd)
            } catch(_: Throwable){}
            try {
                val m = TextView::class.java.getDeclaredMethod("setTextCursorDrawable", Drawable::class.java)
                m.isAccessible = true
                m.invoke(editText, gd)
            } catch(_: Throwable){}
        }
    }

    // ---- Dialog (AlertDialog) tint support ----
    @JvmStatic
    fun tintDialog(dialog: AlertDialog){
        // Requires an Activity behind the dialog's context and the custom theme. Otherwise the
        // dialog is left untouched.
        val ctx = dialog.context
        val activity = findActivity(ctx)
        if(activity == null || !isCustomTheme(activity)) return
        val tint = activity.accentColor()

        // Buttons
        val pos = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // Null-safe calls skip buttons the dialog does not have.
        pos?.setTextColor(tint)
        val neg = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        neg?.setTextColor(tint)
        val neu = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        neu?.setTextColor(tint)

        // Translucent selector for list items
        try {
            val items = dialog.listView
            items?.let { lv ->
                try {
                    // Alpha 34 is about 13% of the tint, a light wash drawn over the pressed row.
                    val translucent = ColorUtils.setAlphaComponent(tint, 34)
                    lv.selector = ColorDrawable(translucent)
                    lv.setDrawSelectorOnTop(true)
                }catch(_: Throwable){}
                // Re-applies the tint to the list rows
                val reapply: () -> Unit = { tintActivityView(activity, lv) }
                // Own click listener (an existing one is kept)
                try {
                    val previous = lv.onItemClickListener
                    // Wraps any existing item click listener and calls it first, so the dialog's
                    // own click handling still runs before the rows are re-tinted.
                    lv.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                        previous?.onItemClick(parent, view, position, id)
                        reapply()
                    }
                }catch(_: Throwable){}
                // Tints rows as soon as they are added
                try {
                    // This replaces any hierarchy listener already set on the list, and tints each
                    // recycled or new row as it is attached.
                    lv.setOnHierarchyChangeListener(object: ViewGroup.OnHierarchyChangeListener{
                        override fun onChildViewAdded(parent: View?, child: View?) { if(child != null) tintActivityView(activity, child) }
                        override fun onChildViewRemoved(parent: View?, child: View?) {}
                    })
                }catch(_: Throwable){}
                // Re-applies on every layout
                lv.viewTreeObserver.addOnGlobalLayoutListener { reapply() }
                // Re-applies when the scroll state changes
                lv.setOnScrollListener(object: AbsListView.OnScrollListener{
                    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
                    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) { reapply() }
                })
                // First pass
                reapply()
                // Extra delayed passes
                listOf(40L,120L,260L).forEach { d ->
                    lv.postDelayed({ reapply() }, d)
                }
            }
        } catch(_: Throwable){}

        // The dialog's window
        dialog.window?.decorView?.let { decor -> tintActivityView(activity, decor); listOf(40L,120L,260L,520L).forEach { dd -> decor.postDelayed({ tintActivityView(activity, decor) }, dd) } }
    }

    /**
     * ThemeMode.current decides this; every tinting entry point except tintSwitch returns early
     * when the result is false.
     */
    fun isCustomTheme(activity: Activity): Boolean {
        val type = ThemeMode.current(activity)
        return type == ThemeMode.CUSTOM
    }

    // Builds the thumb ColorStateList: disabled, checked and default
    fun makeThumbTintList(primary: Int): ColorStateList {
        val disabled = intArrayOf(-android.R.attr.state_enabled)
        val checked  = intArrayOf(android.R.attr.state_checked)
        val normal   = intArrayOf()
        val pressedColor = ColorUtils.blendARGB(primary, Color.WHITE, 0.72f)
        val normalColor  = primary
        val disabledColor = ColorUtils.blendARGB(primary, Color.LTGRAY, 0.80f)
        // The disabled color is the primary blended 80% toward light grey, and checked uses the
        // primary unchanged.
        return ColorStateList(
            arrayOf(disabled, checked, normal),
            intArrayOf(disabledColor, normalColor, pressedColor)
        )
    }

    // Builds the track ColorStateList: translucent accent when checked, neutral when disabled
    fun makeTrackTintList(primary: Int): ColorStateList {
        // Uses the same order rule as the thumb list: disabled first, checked second, and the
        // catch-all empty set last.
        val disabled = intArrayOf(-android.R.attr.state_enabled)
        val checked  = intArrayOf(android.R.attr.state_checked)
        val normal   = intArrayOf()
        val disabledColor = ColorUtils.setAlphaComponent(Color.GRAY, 51) // ~20%
        val checkedColor  = ColorUtils.setAlphaComponent(primary, 136)   // ~53%
        val normalColor   = ColorUtils.setAlphaComponent(Color.DKGRAY, 68) // ~27%
        return ColorStateList(
            arrayOf(disabled, checked, normal),
            intArrayOf(disabledColor, checkedColor, normalColor)
        )
    }

    @JvmStatic
    fun tintSwitch(sw: SwitchCompat){
        val ctx = sw.context
        val activity = findActivity(ctx) ?: sw.context
        val tint = activity.accentColor()
        sw.thumbTintList = makeThumbTintList(tint)
        sw.trackTintList = makeTrackTintList(tint)
    }

    /**
     * Unwraps ContextWrapper layers until it finds an Activity. It returns null when the chain
     * ends in a non-wrapper, when start is null, or after 10 steps.
     */
    fun findActivity(start: Context?): Activity? {
        var ctx: Context? = start
        var depth = 0
        while(ctx != null && depth < 10){
            if(ctx is Activity) return ctx
            ctx = (ctx as? ContextWrapper)?.baseContext
            depth++
        }
        return null
    }

    private class ViewAttachListener(
        private val activity: Activity,
        private val root: View,
        private val listener: ViewTreeObserver.OnGlobalLayoutListener
    ) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}

        /**
         * Removes the layout listener and the map entry, so a later tintActivity on the same
         * activity installs a new listener.
         */
        override fun onViewDetachedFromWindow(v: View) {
            try {
                root.viewTreeObserver.removeOnGlobalLayoutListener(listener)
            } catch(_: Throwable){}
            activityListeners.remove(activity)
        }
    }

    private class EditTextAttachListener(
        private val editText: EditText
    ) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}

        /**
         * Removes both listeners and then clears the flag, so installEditTextTint sets the field
         * up again when it is reattached and tinted.
         */
        override fun onViewDetachedFromWindow(v: View) {
            focusListeners.remove(editText)?.let { l ->
                try { editText.viewTreeObserver.removeOnGlobalFocusChangeListener(l) } catch(_: Throwable){}
            }
            textWatchers.remove(editText)?.let { w ->
                try { editText.removeTextChangedListener(w) } catch(_: Throwable){}
            }
            focusedEditTexts.remove(editText)
        }
    }
}
