/*
 * A photo message another member sent, always marked not ours.
 */
package com.sydato.chat.conversation.messages

import com.twilio.chat.Message

class TheirImageMessage(twilioMessage: Message) : ImageMessage(twilioMessage, false)
