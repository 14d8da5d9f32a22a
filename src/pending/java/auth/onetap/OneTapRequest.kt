/*
 * Internal holder of a service name plus one-tap settings; its Scenario and OneTapStyle types come
 * from different packages than OneTapParsedAttrs's.
 */
package auth.onetap

import flow.Scenario
import model.OAuthProvider
import widget.OneTapStyle

internal class OneTapRequest(
    val style: OneTapStyle,
    val serviceName: String,
    val scenario: Scenario,
    val isFastAuthEnabled: Boolean,
    val oAuths: Set<OAuthProvider>,
    val scopes: Set<String>,
    val isSignInToAnotherAccountEnabled: Boolean
)
