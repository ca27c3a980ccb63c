package com.jh.market.callback;

import com.jh.contact.domain.AdvertiseMessageDto;

/**
 * Takes an incoming advertisement message: MessageManager, and the marketing screens that
 * MessageManager hands messages to while they are open.
 */
public interface AdvertiseMessageHandler {
	boolean hasMessage(AdvertiseMessageDto message);
}
