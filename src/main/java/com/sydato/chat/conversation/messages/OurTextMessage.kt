/*
 * A text message the signed-in user sent, always marked ours.
 */
package com.sydato.chat.conversation.messages

import com.twilio.chat.Message

class OurTextMessage(twilioMessage: Message) : TextMessage(twilioMessage, true)
