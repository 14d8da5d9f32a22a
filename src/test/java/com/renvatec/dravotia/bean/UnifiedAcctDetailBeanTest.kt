/*
 * Checks UnifiedAcctDetailBean's derived flags on beans built directly: whether TeldaRex is
 * preferred, from the ranked game_acct_protocol list, and the multi-link and hot-update flags.
 */
package com.renvatec.dravotia.bean

import com.renvatec.dravotia.bean.UnifiedAcctDetailBean.AccelerateSortProtocol
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class UnifiedAcctDetailBeanTest {

    /**
     * Builds a bean holding only the given protocol entries, nulls included, in their given order.
     */
    private fun bean(vararg protocols: AccelerateSortProtocol?) =
        UnifiedAcctDetailBean(game_acct_protocol = protocols.toList())

    @Test
    fun teldaRexIsPreferredOnlyWhenItsProtocolRanksHighest() {
        // The larger number ranks first: tls at 5 against normal at 1 gives true, and the swapped
        // values give false.
        assertEquals(true, bean(AccelerateSortProtocol("normal", 1), AccelerateSortProtocol("tls", 5)).isTeldaRexNodePrioritySelect())
        assertEquals(false, bean(AccelerateSortProtocol("tls", 1), AccelerateSortProtocol("normal", 5)).isTeldaRexNodePrioritySelect())
        // blank protocols are dropped before ranking
        assertEquals(true, bean(AccelerateSortProtocol(" ", 9), AccelerateSortProtocol("tls", 2)).isTeldaRexNodePrioritySelect())
        // a missing value ranks lowest
        assertEquals(false, bean(AccelerateSortProtocol("tls", null), AccelerateSortProtocol("normal", 2)).isTeldaRexNodePrioritySelect())
        // unknown: no list, or only blank entries
        assertNull(UnifiedAcctDetailBean().isTeldaRexNodePrioritySelect())
        // A list whose only entry is blank counts as no list at all once blanks are dropped, so
        // the result is null rather than false.
        assertNull(bean(AccelerateSortProtocol("", 1)).isTeldaRexNodePrioritySelect())
    }

    @Test
    fun zoneFlagsCountOnlyTheValueOne() {
        assertTrue(UnifiedAcctDetailBean(multilink = 1, is_hot_update = 1).run { isMultiLinkZone() && isHotUpdateEnable() })
        // Any value other than 1, such as 2 or the default, leaves the flag false.
        assertFalse(UnifiedAcctDetailBean(multilink = 2).isMultiLinkZone())
        assertFalse(UnifiedAcctDetailBean().isHotUpdateEnable())
    }
}
