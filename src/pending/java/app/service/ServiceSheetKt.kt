/*
 * Draws a card-style sheet for one service: a header row with the service icon, a dot separator,
 * the service name and a close control, followed by caller-supplied content. ServiceStyle supplies
 * the card's shape and background, the header text colour and the icon. Tapping the close control
 * calls the caller's dismissSheet callback.
 */
package app.service

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R
import app.style.ServiceStyle
import app.style.sheetBackground
import app.style.sheetShape

@Composable
fun ServiceSheet(
    serviceName: String,
    style: ServiceStyle,
    dismissSheet: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    // The 8dp padding comes before sheetShape and sheetBackground, so it forms a transparent
    // margin outside the shaped background. The scroll modifier comes first, so the whole card,
    // margin included, scrolls when taller than the space available.
    Box(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .navigationBarsPadding()
            .wrapContentHeight()
            .fillMaxWidth()
            .widthIn(344.dp, 800.dp)
            .padding(8.dp)
            .sheetShape(style.shape)
            .sheetBackground(style.background),
        contentAlignment = Alignment.Center
    ) {
        Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // Header: service icon, separator dot, service name and a close button pushed to the end
            Row(verticalAlignment = Alignment.CenterVertically) {
                ServiceIcon(style)
                // One style is shared by the separator and the name so both use the same colour,
                // size and weight. Only the colour varies per service, via style.textColorRes.
                val textStyle = TextStyle(
                    color = colorResource(style.textColorRes),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    letterSpacing = 0.2.sp,
                    lineHeight = 16.sp
                )
                Separator(textStyle)
                ServiceName(textStyle, serviceName)
                // With weight 1f the spacer takes all leftover row width, so the icon, dot and
                // name stay packed at the start.
                Spacer(Modifier.weight(1.0f))
                CloseButton(dismissSheet)
            }
            // Runs in this Column's ColumnScope, so caller items stack under the header and are
            // centred horizontally like it.
            content()
        }
    }
}

@Composable
private fun CloseButton(dismissSheet: () -> Unit) {
    // Because indication is null, taps show no ripple or press feedback. The remembered
    // interaction source persists across recompositions.
    Box(
        modifier = Modifier.clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null
        ) { dismissSheet() }
    ) {
        // A null contentDescription gives the close icon no accessibility label.
        Image(
            painter = painterResource(R.drawable.ic_close),
            contentDescription = null,
            contentScale = ContentScale.FillHeight
        )
    }
}

@Composable
private fun Separator(style: TextStyle) {
    // The 4dp horizontal padding spaces the dot evenly between the icon and the name.
    BasicText(
        text = "\u00b7",
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 0.dp),
        style = style
    )
}

@Composable
private fun ServiceName(style: TextStyle, serviceName: String) {
    // Uses BasicText defaults, so a long name is not cut to one line.
    BasicText(text = serviceName, style = style)
}

@Composable
private fun ServiceIcon(style: ServiceStyle) {
    // FillHeight scales the icon to fit the height it is given while keeping its aspect ratio.
    Image(
        painter = painterResource(style.iconRes),
        contentDescription = null,
        contentScale = ContentScale.FillHeight
    )
}
