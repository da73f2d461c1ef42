/*
 * Stand-in for the chat service's SDK (Easemob): a chat message. The app only passes messages on,
 * so it holds nothing.
 */
package com.easemob.chat;

public class EMMessage {
}
