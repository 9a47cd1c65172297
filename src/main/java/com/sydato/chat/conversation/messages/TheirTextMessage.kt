/*
 * A text message another member sent, always marked not ours.
 */
package com.sydato.chat.conversation.messages

import com.twilio.chat.Message

class TheirTextMessage(twilioMessage: Message) : TextMessage(twilioMessage, false)
