/*
 * Immutable value holding a one-tap style, provider and scope sets, two flags and a scenario, with
 * generated equality and copy.
 */
package auth.onetap

import attrs.Scenario
import model.OAuthProvider
import model.OneTapStyle

data class OneTapParsedAttrs(
    val style: OneTapStyle,
    val isSignInToAnotherAccountEnabled: Boolean,
    val oAuths: Set<OAuthProvider>,
    val scopes: Set<String>,
    val fastAuthEnabled: Boolean,
    val scenario: Scenario
)
