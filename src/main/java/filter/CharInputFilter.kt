/*
 * Each subclass supplies only the keep test on code points. The base filter applies it to the
 * inserted range and either lets the range pass or replaces it with what survives.
 */
package filter

import android.text.InputFilter
import android.text.Spanned

/** Drops every typed or pasted character for which [keep] is false. */
open class CharInputFilter(private val keep: (Int) -> Boolean) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Example with DigitsInputFilter: pasting "a1b" keeps "1", the lengths 3 and 1 differ, so
        // "1" is inserted instead. Both lengths count UTF-16 chars, so a kept surrogate pair still
        // matches.
        val sub = source.subSequence(start, end).toString()
        val kept = StringBuilder()
        sub.codePoints().forEach { if (keep(it)) kept.appendCodePoint(it) }
        // null keeps the input as it is
        return if (kept.length == sub.length) null else kept.toString()
    }
}

/** Blocks emoji and other symbol/pictograph characters. */
class EmojiInputFilter : CharInputFilter({ cp ->
    val type = Character.getType(cp)
    type != Character.OTHER_SYMBOL.toInt() && type != Character.SURROGATE.toInt() && cp !in 0xFE00..0xFE0F && cp != 0x200D
})

/** Blocks spaces, tabs and line breaks. */
class WhitespaceInputFilter : CharInputFilter({ !Character.isWhitespace(it) })

/** Lets digits through only. */
class DigitsInputFilter : CharInputFilter({ it in '0'.code..'9'.code })

/** Lets through only the characters a password may hold: ASCII letters and digits. */
class PasswordInputFilter : CharInputFilter({ it in '0'.code..'9'.code || it in 'a'.code..'z'.code || it in 'A'.code..'Z'.code })
