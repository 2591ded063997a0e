/*
 * Checks that a reply reaches the KeyEventSink as true only for a JSON object whose handled is
 * true. Null and an object without handled both give false. All three replies go through one
 * dispatcher, so the sink records them in order.
 */
package app

import app.channel.MethodCallDispatcher
import keyevent.KeyEventSink
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyEventReplyTest {
    @Test fun replyTellsTheSinkWhetherTheKeyWasHandled() {
        val handled = mutableListOf<Boolean>()
        val dispatcher = MethodCallDispatcher(1, MethodCallDispatcher(1, KeyEventSink { handled += it }))
        dispatcher.reply(JSONObject("{\"handled\":true}"))
        dispatcher.reply(null)
        dispatcher.reply(JSONObject("{\"other\":true}"))
        assertEquals(listOf(true, false, false), handled)
    }
}
