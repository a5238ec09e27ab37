package net.lanranor.util

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import org.nibor.autolink.LinkExtractor
import org.nibor.autolink.LinkRenderer
import org.nibor.autolink.LinkType
import java.util.EnumSet

class LinkUtils {
    companion object {

        /**
         * Find links inside a plain text, add richtext markup for those links,
         * return as a spanned instance.
         *
         * @param text The text
         *
         * @return The markupped text
         */
        fun withClickableLinks(text : String) : Spanned {
            // Only URL and WWW links are detected, so email addresses stay plain text.
            val linkExtractor = LinkExtractor.builder()
                    .linkTypes(EnumSet.of(LinkType.URL, LinkType.WWW))
                    .build()
            // Spans are found on a lowercased copy but applied to the original text, so character
            // positions must match between the two.
            val lowerCaseText : String = text.toLowerCase()
            val links = linkExtractor.extractLinks(lowerCaseText)
            val renderer = LinkRenderer {
                linkSpan, text, sb ->

                    val link : String = text.slice(IntRange(linkSpan.beginIndex, linkSpan.endIndex-1)).toString()

                    // Add protocolHeader so it does not get considered a relative link
                    // when clicked
                    val protocolHeader : String = if (link.startsWith("http://", true) || link.startsWith("https://", true)) {
                        ""
                    } else {
                        "http://"
                    }

                    sb.append("<a href=")
                            .append("\"")
                            .append(TextUtils.htmlEncode("$protocolHeader$link"))
                            .append("\"")
                            .append(">")
                            .append(TextUtils.htmlEncode(link))
                            .append("</a>")

            }
            // The text around the links is escaped, so it shows as written and is never read as
            // markup.
            val html = StringBuilder()
            var lastIndex = 0
            for (linkSpan in links) {
                html.append(TextUtils.htmlEncode(text.substring(lastIndex, linkSpan.beginIndex)))
                renderer.render(linkSpan, text, html)
                lastIndex = linkSpan.endIndex
            }
            html.append(TextUtils.htmlEncode(text.substring(lastIndex)))
            val result : String = html.toString()
            val spannedText : Spanned
            // The overload taking flags exists from API 24. Legacy mode matches the older
            // single-argument parsing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                spannedText = Html.fromHtml(result)
            } else {
                spannedText = Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY)
            }
            return spannedText
        }
    }
}
